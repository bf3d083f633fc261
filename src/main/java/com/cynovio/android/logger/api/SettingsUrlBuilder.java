/*
 * Builds the settings request URL as base/logTypeValue/appKey/logsconf, taking the base first from
 * an override and otherwise from the service zone.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.LogType;
import com.cynovio.android.util.StringResources;

import java.net.MalformedURLException;
import java.net.URL;

public class SettingsUrlBuilder {
    /**
     * Each base URL is assembled once, at class load, by StringResources.combine from two string
     * parts.
     */
    private static final String defaultBaseUrl = StringResources.combine("hts/stiglgcahcodtatcm", "tp:/etn-onrs.lu.os.o");
    private static final String alternateBaseUrl = StringResources.combine("hts/apastiglgcahcodtatcm", "tp:/lh-etn-onrs.lu.os.o");
    private static final String otherBaseUrl = StringResources.combine("hts/bt-etn-onrs.lu.os.o", "tp:/eastiglgcahcodtatcm");

    /**
     * The base URL set in LoggerUrlOverride wins. Otherwise any zone other than ALTERNATE or
     * TERTIARY, including null, uses the default base URL.
     */
    public static URL getSettingsUrl(LogType logType, ServiceZone zone, String appKey) throws MalformedURLException {
        URL overrideUrl = LoggerUrlOverride.getOverrideUrl();
        if (overrideUrl != null) {
            // Trailing slashes are stripped from the override so that the format in buildUrl does
            // not produce a doubled slash before the log type.
            return buildUrl(overrideUrl.toString().replaceAll("/+$", ""), logType, appKey);
        }

        if (ServiceZone.ALTERNATE == zone) {
            return buildUrl(alternateBaseUrl, logType, appKey);
        }

        if (ServiceZone.TERTIARY == zone) {
            return buildUrl(otherBaseUrl, logType, appKey);
        }

        return buildUrl(defaultBaseUrl, logType, appKey);
    }

    private static URL buildUrl(String baseUrl, LogType logType, String appKey) throws MalformedURLException {
        // Both values are inserted as given; new URL throws MalformedURLException when the joined
        // string is not a valid URL.
        String urlStr = String.format("%s/%s/%s/logsconf", baseUrl, logType.getValue(), appKey);
        return new URL(urlStr);
    }
}
