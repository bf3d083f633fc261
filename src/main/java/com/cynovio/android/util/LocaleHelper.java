package com.cynovio.android.util;

import java.util.Locale;

public final class LocaleHelper {
    /** The country of the default locale, e.g. "KR"; empty when the locale names none. */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    private LocaleHelper() {
    }
}
