package com.cynovio.android.logger;

/**
 * The collector's API a logger writes to; its value is the first segment of the collector and
 * settings paths.
 */
public enum LogType {
    DEFAULT("v2");

    private final String value;

    LogType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
