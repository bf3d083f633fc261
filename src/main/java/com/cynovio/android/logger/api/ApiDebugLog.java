package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.SdkLog;

/**
 * Prints through SdkLog.debug only while enabled is true; the flag starts false.
 */
public class ApiDebugLog {

    private static boolean enabled;

    public static void log(@NonNull String tag, @Nullable String message) {
        if (enabled) {
            SdkLog.debug(tag, message);
        }
    }
}
