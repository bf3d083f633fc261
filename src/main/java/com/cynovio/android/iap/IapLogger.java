/*
 * Thin static wrappers over android.util.Log, one per level; log writes at verbose level.
 */
package com.cynovio.android.iap;

import android.util.Log;

/**
 * IAP SDK 내부 로그를 Logcat에 출력합니다.
 */
public final class IapLogger {

    private IapLogger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Writes at verbose level, the lowest Logcat priority.
     */
    public static void log(String tag, String message) {
        Log.v(tag, message);
    }
}
