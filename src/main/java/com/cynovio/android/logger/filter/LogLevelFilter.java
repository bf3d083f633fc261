/*
 * Filters a log by comparing its level with a configured threshold level through
 * LogLevel.isFilteredBy.
 */
package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

public class LogLevelFilter extends LogFilter {
    private static final LogLevel DEFAULT_LEVEL = LogLevel.DEFAULT_FILTER_LEVEL;

    private LogLevel level;

    LogLevelFilter(String name, LogLevel level, boolean enabled) {
        super(name, enabled);
        this.level = level;
    }

    public LogLevelFilter(boolean enabled) {
        this("LogLevelFilter", DEFAULT_LEVEL, enabled);
    }

    @Override
    public int filter(LogData logData) {
        LogLevel level = logData.getLogLevel();
        // A log without a level always passes, as does every log while the filter is disabled.
        if (level == null || !isEnabled()) {
            return 0;
        }

        return level.isFilteredBy(this.level) ? 1 : 0;
    }

    /**
     * Takes effect on the next filter call.
     */
    public void setLevel(LogLevel level) {
        this.level = level;
    }
}
