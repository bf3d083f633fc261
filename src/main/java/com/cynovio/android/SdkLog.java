package com.cynovio.android;

import android.util.Log;

/**
 * The SDK's own console output: debug lines only in debug mode, warnings always.
 */
public final class SdkLog {
    public static void debug(String tag, String msg) {
        if (Sdk.isDebugMode()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
