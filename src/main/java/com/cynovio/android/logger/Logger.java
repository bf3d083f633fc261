package com.cynovio.android.logger;

import com.cynovio.android.logger.filter.LogFilter;

import java.util.Map;

/**
 * A logger of one project (app key): logs go through its filters to the log collector.
 */
public interface Logger {
    void submit(LogEvent event);

    /** A field that every later log of this logger carries. */
    void setGlobalField(String field, Object value);

    void setEventListener(Listener listener);

    void logVerbose(String category, String message, Map<String, Object> fields);

    void logDebug(String category, String message, Map<String, Object> fields);

    void logInfo(String category, String message, Map<String, Object> fields);

    void logWarn(String category, String message, Map<String, Object> fields);

    void logFatal(String category, String message, Map<String, Object> fields);

    /** The outcome of each log: sent, failed, filtered, or saved for a later try. */
    interface Listener {
        void onSuccess(Logger logger, LogEvent event);

        void onError(Logger logger, LogEvent event, Exception exception);

        void onFiltered(Logger logger, LogEvent event, LogFilter filter);

        void onDropped(Logger logger, LogEvent event);
    }
}
