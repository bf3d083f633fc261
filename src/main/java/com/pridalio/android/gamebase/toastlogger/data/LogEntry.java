/*
 * Wraps a logger LogEvent read-only; each getter reads the event at call time, so the entry shows
 * the event's values as they are then.
 */
package com.pridalio.android.gamebase.toastlogger.data;

import com.cynovio.android.logger.LogEvent;

import java.util.Map;

/**
 * One log as the game's LoggerListener sees it.
 */
public class LogEntry {
    private final LogEvent event;

    public LogEntry(LogEvent event) {
        this.event = event;
    }

    public String getLogType() {
        return event.getType();
    }

    public String getLogLevel() {
        // The level's name(), e.g. a level ERROR gives "ERROR"; null when the event has no level.
        return event.getLevel() == null ? null : event.getLevel().name();
    }

    public String getMessage() {
        return event.getMessage();
    }

    public String getTransactionId() {
        return event.getTransactionId();
    }

    public long getCreateTime() {
        return event.getCreateTime();
    }

    public Map<String, Object> getUserFields() {
        return event.getUserFields();
    }

    @Override
    public String toString() {
        return event.toString();
    }
}
