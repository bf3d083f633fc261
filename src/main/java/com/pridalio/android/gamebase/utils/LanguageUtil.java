package com.pridalio.android.gamebase.utils;

import java.util.Locale;

/**
 * Language codes.
 */
public final class LanguageUtil {
    private LanguageUtil() {
    }

    /**
     * The device's language, the display language when none is set.
     */
    public static String getDefaultLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
