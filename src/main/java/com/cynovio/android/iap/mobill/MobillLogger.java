/*
 * A static log hook that takes a tag and a message; as shown, log does nothing with either.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

public class MobillLogger {
    public static void log(@NonNull String tag, @NonNull String message) {
    }
}
