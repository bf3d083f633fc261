package com.cynovio.android.logger.api;

import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Process-wide base URL of the log collector and the logger settings, read by
 * LoggingEndpoints.buildUrlFromString and SettingsUrlBuilder; setting null clears it.
 */
public class LoggerUrlOverride {
    private static URL overrideUrl;

    @Nullable
    public static URL getOverrideUrl() {
        return overrideUrl;
    }

    /**
     * A malformed string throws before assignment, so the current override stays unchanged.
     */
    public static void setOverrideUrl(@Nullable String url) throws MalformedURLException {
        LoggerUrlOverride.setOverrideUrl(url != null ? new URL(url) : null);
    }

    public static void setOverrideUrl(@Nullable URL url) {
        LoggerUrlOverride.overrideUrl = url;
    }
}
