package com.cynovio.android.logger;

import androidx.annotation.Nullable;

/**
 * Log levels from the least to the most severe; NONE is above every level.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL,
    NONE;

    /** Used when the server names a filter level this SDK does not know. */
    public static final LogLevel DEFAULT_FILTER_LEVEL = DEBUG;
    /** The filter level of the built-in settings. */
    public static final LogLevel DEFAULT_SETTINGS_LEVEL = DEBUG;

    public String getName() {
        return name();
    }

    /** The level of that exact name, or fallback for null or an unknown name. */
    public static LogLevel fromName(@Nullable String name, LogLevel fallback) {
        for (LogLevel level : values()) {
            if (level.name().equals(name)) {
                return level;
            }
        }
        return fallback;
    }

    /** True when this level is below the threshold, e.g. DEBUG is filtered by WARN. */
    public boolean isFilteredBy(LogLevel threshold) {
        return threshold != null && ordinal() < threshold.ordinal();
    }
}
