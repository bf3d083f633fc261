package com.cynovio.android.crash;

/**
 * Takes the crash logs that the handlers make.
 */
public interface EventSink {
    void send(ThrowableLogEvent event);
}
