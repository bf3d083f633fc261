/*
 * Filters logs whose type exactly matches one of a configured set of type strings; setTypes can
 * replace that set at runtime.
 */
package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LogTypeFilter extends LogFilter {
    private final Set<String> types;

    LogTypeFilter(String name, String type, boolean enabled) {
        // A null type gives an empty set, so the filter passes every log until setTypes is called.
        this(name, type != null ? Collections.singletonList(type) : null, enabled);
    }

    public LogTypeFilter(String name, List<String> types, boolean enabled) {
        super(name, enabled);
        // A copy-on-write set lets filter iterate a snapshot while setTypes replaces the contents,
        // and it collapses duplicate types.
        this.types = new CopyOnWriteArraySet<>();

        if (types != null) {
            this.types.addAll(types);
        }
    }

    public LogTypeFilter(boolean enabled) {
        this("LogTypeFilter", (String) null, enabled);
    }

    @Override
    public int filter(LogData logData) {
        if (!isEnabled()) {
            return 0;
        }

        String type = logData.getLogType();
        for (String t: types) {
            // Comparison is case-sensitive, and a log with a null type never matches.
            if (t.equals(type)) {
                return 1;
            }
        }

        return 0;
    }

    public void setTypes(List<String> types) {
        if (!this.types.isEmpty()) {
            this.types.clear();
        }

        if (types != null) {
            this.types.addAll(types);
        }
    }
}
