package com.cynovio.android.logger;

import com.cynovio.android.logger.filter.LogFilter;

/**
 * The app's listener on the static logger: a log was received by the collector, filtered, failed,
 * or dispatched to storage to be sent later.
 */
public interface LoggerListener {
    void onReceived(LogEvent event);

    void onFiltered(LogEvent event, LogFilter filter);

    void onError(LogEvent event, Exception exception);

    void onDispatched(LogEvent event);
}
