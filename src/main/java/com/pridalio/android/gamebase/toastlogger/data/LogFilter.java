package com.pridalio.android.gamebase.toastlogger.data;

/**
 * The filter that kept a log from being sent.
 */
public class LogFilter {
    private final String name;

    public LogFilter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
