package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.Log2;

/**
 * Prints through Log2.debug only while enabled is true; the flag starts false.
 */
public class ApiDebugLog {

    private static boolean enabled;

    public static void log(@NonNull String tag, @Nullable String message) {
        if (enabled) {
            Log2.debug(tag, message);
        }
    }
}
