/*
 * Null-tolerant string helpers; isEmpty and safeString are aliases, so isEmpty is true for null as
 * well as "", and safeString never returns null.
 */
package com.cynovio.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class StringUtils {
    public static boolean isNullOrEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(@Nullable String value) {
        return isNullOrEmpty(value);
    }

    @NonNull
    public static String nullToEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }

    @NonNull
    public static String safeString(@Nullable String value) {
        return nullToEmpty(value);
    }

    private StringUtils() {
    }
}
