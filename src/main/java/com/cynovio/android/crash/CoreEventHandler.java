/*
 * Installs itself as the default uncaught-exception handler on start, keeping the handler it
 * replaces. For an uncaught throwable it builds a FATAL "CRASH" log whose message is the
 * throwable's text and whose body is the serializer's bytes in Base64. It hands that log to the
 * sink, then passes the throwable on to the previous handler.
 */
package com.cynovio.android.crash;

import android.util.Base64;

import com.cynovio.android.logger.LogLevel;

/**
 * Catches uncaught Java exceptions: each becomes a "CRASH" log before the previous handler (which
 * ends the process) runs.
 */
public final class CoreEventHandler implements EventHandler, Thread.UncaughtExceptionHandler {
    private final Serializer serializer;
    private final EventSink sink;
    private Thread.UncaughtExceptionHandler previous;

    public static EventHandler create(Serializer serializer, EventSink sink) {
        return new CoreEventHandler(serializer, sink);
    }

    private CoreEventHandler(Serializer serializer, EventSink sink) {
        this.serializer = serializer;
        this.sink = sink;
    }

    @Override
    public void start() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            ThrowableLog.Builder builder = new ThrowableLog.Builder();
            builder.setType("CRASH");
            builder.setLevel(LogLevel.FATAL);
            builder.setMessage(String.valueOf(throwable));
            builder.setBody(Base64.encodeToString(serializer.serialize(throwable), Base64.NO_WRAP));
            sink.send(builder.build());
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
