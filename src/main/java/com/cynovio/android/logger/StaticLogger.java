package com.cynovio.android.logger;

import android.content.Context;

import com.cynovio.android.Sdk;
import com.cynovio.android.crash.Interceptor;
import com.cynovio.android.crash.ThrowableLogEvent;
import com.cynovio.android.util.InternalLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The static logger of the app: one LoggerService for the process, made by initialize(config) once the
 * core SDK holds the app's context.
 */
public final class StaticLogger {
    private static LoggerService service;

    /**
     * Throws IllegalArgumentException for an empty app key and IllegalStateException when the
     * core SDK is not initialized or the logger already is.
     */
    public static synchronized void initialize(StaticLoggerConfiguration config) {
        InternalLog.checkNotNullOrEmpty(config.getAppKey(), "App key cannot be null or empty.");
        if (service != null) {
            throw new IllegalStateException("The logger is already initialized.");
        }
        Context context = Sdk.getApplicationContext();
        if (context == null) {
            throw new IllegalStateException("The core SDK is not initialized.");
        }
        service = new LoggerService(context, config.getAppKey(), config.getServiceZone(),
                config.isCrashReporterEnabled());
    }

    /** Whether initialize(config) has run. */
    public static synchronized boolean isInitialized() {
        return service != null;
    }

    private static synchronized LoggerService get() {
        if (service == null) {
            throw new IllegalStateException("The logger is not initialized.");
        }
        return service;
    }

    public static void log(LogEvent event) {
        get().sendEvent(event);
    }

    /** Sends an exception event built elsewhere (e.g. by the Unity plug-in). */
    public static void logException(ThrowableLogEvent event) {
        get().logEvent(event);
    }

    /** Reports a caught exception as a "HANDLED" log with the message and fields. */
    public static void report(String message, Throwable throwable, Map<String, String> userFields) {
        get().logThrowable("HANDLED", message, throwable,
                userFields == null ? null : new HashMap<String, Object>(userFields));
    }

    /** The interceptor's fields are added to every crash log. */
    public static void addCrashInterceptor(Interceptor interceptor) {
        get().addInterceptor(interceptor);
    }

    public static void setLoggerListener(LoggerListener listener) {
        get().setListener(listener);
    }

    /** A field that every later log carries. */
    public static void setUserField(String key, Object value) {
        get().setAttribute(key, value);
    }

    private StaticLogger() {
    }
}
