/*
 * Routes log calls to Loggable sinks held in a static map keyed by name, with logcat registered
 * under LOGCAT when the class loads. Each level method (v, d, i, w, e, wtf) funnels into
 * println(priority, tag, msg, throwable). That method asks each sink whether to print, given the
 * shared level sLevel and the call's priority, and adds the sink's own prefix. The level and the
 * sinks are process-wide static state, so setLogLevel, addLoggable and removeLoggable affect every
 * later call.
 */
package com.pridalio.android.gamebase.base.log;

import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.gamebase.logger.LogCatLoggable;

import java.util.HashMap;

public class Logger {
    /**
     * Re-adding a key replaces its sink. HashMap iteration order is unspecified, so sinks may
     * print in any order.
     */
    private static HashMap<String, Loggable> sLogs = new HashMap<String, Loggable>();
    /**
     * Passed to each sink's isLoggable together with the message priority; starts at WARN.
     */
    private static int sLevel = Log.WARN;

    public static final int VERBOSE = Log.VERBOSE;  // 2
    public static final int DEBUG = Log.DEBUG;  // 3
    public static final int INFO = Log.INFO;  // 4
    public static final int WARN = Log.WARN;  // 5
    public static final int ERROR = Log.ERROR;  // 6
    public static final int ASSERT = Log.ASSERT;  // 7

    public static final String LOGCAT = "LogCat";

    static {
        addLoggable(LOGCAT, new LogCatLoggable());
    }

    public static void addLoggable(String key, Loggable loggable) {
        sLogs.put(key, loggable);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        println(Log.DEBUG, tag, msg, throwable);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        println(Log.ERROR, tag, msg, throwable);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static int getLogLevel() {
        return sLevel;
    }

    public static void i(String tag, String msg, Throwable throwable) {
        println(Log.INFO, tag, msg, throwable);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    /**
     * Emits one message whatever the current level, by raising the level to VERBOSE for the call.
     * A level value outside the six constants matches no case and prints nothing.
     */
    public static void printLogBeforeInitialize(int level, String tag, String message) {
        // 로그 레벨을 잠시 VERBOSE로 낮추어 출력하고, 끝나면 원래 레벨로 복구한다.
        final int savedLevel = getLogLevel();
        setLogLevel(Log.VERBOSE);

        switch (level) {
            case Logger.DEBUG:
                d(tag, message);
                break;

            case Logger.ERROR:
                e(tag, message);
                break;

            case Logger.INFO:
                i(tag, message);
                break;

            case Logger.VERBOSE:
                v(tag, message);
                break;

            case Logger.WARN:
                w(tag, message);
                break;

            case Logger.ASSERT:
                wtf(tag, message);
                break;
        }

        // Restores the saved level only if nothing changed it during the call, so a setLogLevel
        // made in the meantime is kept.
        if (getLogLevel() == Log.VERBOSE) {
            setLogLevel(savedLevel);
        }
    }

    public static void println(int priority, String tag, String msg, Throwable throwable) {
        String prefix = null;

        for (String key : sLogs.keySet()) {
            Loggable loggable = sLogs.get(key);
            if (loggable != null && loggable.isLoggable(sLevel, priority)) {
                prefix = loggable.getMessagePrefix();
                // A non-empty prefix wraps the text: prefix GB and msg hello give "[GB] hello". A
                // null or empty prefix leaves msg unchanged.
                loggable.println(priority, tag, !TextUtils.isEmpty(prefix) ? "[" + prefix + "] " + msg : msg, throwable);
            }
        }
    }

    public static void println(int priority, String tag, String msg) {
        println(priority, tag, msg, null);
    }

    public static Loggable removeLoggable(String key) {
        return sLogs.remove(key);
    }

    public static void setLogLevel(int level) {
        sLevel = level;
    }

    public static void setMessagePrefix(String key, String prefix) {
        // An unknown key is ignored and does not create a sink.
        if (sLogs.containsKey(key)) {
            Loggable loggable = sLogs.get(key);
            if (loggable != null) {
                loggable.setMessagePrefix(prefix);
            }
        }
    }

    public static void v(String tag, String msg, Throwable throwable) {
        println(Log.VERBOSE, tag, msg, throwable);
    }

    public static void v(String tag, String msg) {
        v(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        println(Log.WARN, tag, msg, throwable);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, Throwable throwable) {
        w(tag, null, throwable);
    }

    public static void wtf(String tag, String msg, Throwable throwable) {
        println(Log.ASSERT, tag, msg, throwable);
    }

    public static void wtf(String tag, String msg) {
        wtf(tag, msg, null);
    }

    public static void wtf(String tag, Throwable throwable) {
        wtf(tag, null, throwable);
    }
}
