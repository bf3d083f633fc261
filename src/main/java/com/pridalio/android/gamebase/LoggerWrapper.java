/*
 * Forwards the SDK's logger calls to the GamebaseToastLogger singleton through static methods.
 * Initialization takes either an explicit configuration or a callback that receives the outcome.
 * Null user field maps are replaced with empty ones before they are passed on.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.cynovio.android.logger.LogLevel;
import com.pridalio.android.gamebase.nhncloudlogger.GamebaseToastLogger;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import kotlin.Unit;

import java.util.HashMap;
import java.util.Map;

/**
 * Gamebase.Logger's calls on the cynovio logger (GamebaseToastLogger).
 */
final class LoggerWrapper {
    private LoggerWrapper() {
    }

    static void initialize(Context context, LoggerConfiguration configuration) {
        GamebaseToastLogger.INSTANCE.initialize(context, configuration);
    }

    /** With the app key, crash-reporter flag and zone that the manifest or resources give. */
    static void initialize(Context context, GamebaseCallback callback) {
        // The Kotlin side expects a function returning Unit, so the lambda returns Unit.INSTANCE;
        // the callback is invoked without a null check and must be given.
        GamebaseToastLogger.INSTANCE.initializeWithCallback(context, exception -> {
            callback.onCallback(exception);
            return Unit.INSTANCE;
        });
    }

    static void setLoggerListener(LoggerListener listener) {
        GamebaseToastLogger.INSTANCE.setLoggerListener(listener);
    }

    static void setUserField(String key, Object value) {
        GamebaseToastLogger.INSTANCE.setUserField(key, value);
    }

    static void log(LogLevel level, String message) {
        log(level, message, null);
    }

    static void log(LogLevel level, String message, Map<String, String> userFields) {
        // A null map becomes a new empty HashMap, so the logger always receives a map.
        GamebaseToastLogger.INSTANCE.log(level, message, userFields == null ? new HashMap<>() : userFields);
    }

    static void report(String message, Throwable throwable, Map<String, String> userFields) {
        // The same null-to-empty substitution as log applies to exception reports.
        GamebaseToastLogger.INSTANCE.logException(message, throwable, userFields == null ? new HashMap<>() : userFields);
    }
}
