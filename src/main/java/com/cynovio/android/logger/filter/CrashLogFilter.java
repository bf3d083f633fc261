package com.cynovio.android.logger.filter;

import java.util.Arrays;

/**
 * Filters only the crash-related type strings, matched exactly. Every other type passes.
 */
public class CrashLogFilter extends LogTypeFilter {
    public CrashLogFilter(boolean enabled) {
        super("CrashLogFilter", Arrays.asList("CRASH", "CRASH_FROM_INACTIVATED_STATE", "CRASH_FROM_UNITY", "HANDLED"), enabled);
    }
}
