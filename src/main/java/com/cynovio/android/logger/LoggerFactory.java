package com.cynovio.android.logger;

import android.content.Context;

import com.cynovio.android.SdkLog;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes and keeps one logger per app key for the whole process.
 */
public final class LoggerFactory {
    private static final LoggerFactory instance = new LoggerFactory();

    private final Map<String, Logger> loggers = new HashMap<>();

    public static LoggerFactory getInstance() {
        return instance;
    }

    public synchronized boolean hasLogger(String appKey) {
        return loggers.containsKey(appKey);
    }

    public synchronized Logger getLogger(String appKey) {
        return loggers.get(appKey);
    }

    /**
     * Makes the logger and starts it (settings load, then sending). Returns null when the
     * collector's address cannot be made.
     */
    public synchronized Logger create(Context context, LoggerConfiguration config) {
        try {
            DefaultLogger logger = new DefaultLogger(context.getApplicationContext(), config);
            logger.initialize();
            loggers.put(config.getAppKey(), logger);
            return logger;
        } catch (MalformedURLException e) {
            SdkLog.warn("LoggerFactory", "Cannot create the logger: " + e);
            return null;
        }
    }

    private LoggerFactory() {
    }
}
