/*
 * Passes each call straight to android.util.Log under the caller's tag: d logs at debug level, and
 * e logs at error level, with an optional stack trace.
 */
package com.cynovio.android.unity.core;

import android.util.Log;

public final class UnityLog {

    private UnityLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
