/*
 * Writes through SdkLog.debug only after setEnabled(true); the static flag starts false and is
 * shared by every caller, such as SettingsApi.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.SdkLog;

public class DebugLog {
    private static boolean enabled;

    public static void log(@NonNull String tag, @Nullable String message) {
        if (enabled) {
            SdkLog.debug(tag, message);
        }
    }

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }
}
