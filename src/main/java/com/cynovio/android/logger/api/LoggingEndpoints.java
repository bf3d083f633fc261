/*
 * Builds logging endpoint URLs. buildUrl picks a fixed https host by cloud environment and service
 * zone. buildUrlFromString and buildUrlFromUrl instead resolve the path against a given base, and
 * in the string form an override from LoggerUrlOverride takes precedence. All of them end in the
 * path /<type value>/log.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.LogType;
import com.cynovio.android.util.StringResources;

public class LoggingEndpoints {

    /**
     * Each host name is produced once at class load by StringResources.resolve from two fragments;
     * the six values are read only through getPublicHost and getGovernmentHost.
     */
    private static final String publicHostPrimary = StringResources.resolve("ailgcahcodtatcm", "p-onrs.lu.os.o");
    private static final String publicHostSecondary = StringResources.resolve("apaailgcahcodtatcm", "lh-p-onrs.lu.os.o");
    private static final String publicHostTertiary = StringResources.resolve("bt-p-onrs.lu.os.o", "eaailgcahcodtatcm");
    private static final String governmentHostPrimary = StringResources.resolve("ailgcahgvnnlusriecm", "p-onrs.o-hcodevc.o");
    private static final String governmentHostSecondary = StringResources.resolve("ailgcahapagvnnlusriecm", "p-onrs.lh-o-hcodevc.o");
    private static final String governmentHostTertiary = StringResources.resolve("ailgcahbt-o-hcodevc.o", "p-onrs.eagvnnlusriecm");

    @NonNull
    private static String getGovernmentHost(@NonNull ServiceZone zone) {
        if (ServiceZone.PRIMARY == zone) {
            return governmentHostPrimary;
        } else if (ServiceZone.SECONDARY == zone) {
            return governmentHostSecondary;
        } else if (ServiceZone.TERTIARY == zone) {
            return governmentHostTertiary;
        }

        // Zones are compared by identity, so a null zone or any zone other than the three ends
        // here.
        throw new IllegalArgumentException("Invalid service zone [" + zone + "].");
    }

    private static String buildPath(@NonNull LogType type) {
        // For a type whose value is v2, the path is /v2/log.
        return String.format("/%s/log", type.getValue());
    }

    @NonNull
    private static String getHost(@NonNull String cloudEnvironment, @NonNull ServiceZone zone) {
        // Matching is exact and case-sensitive, so public in lower case is rejected; a null
        // environment throws NullPointerException from the switch.
        switch (cloudEnvironment) {
            case "PUBLIC":
                return getPublicHost(zone);
            case "GOVERNMENT":
                return getGovernmentHost(zone);
            default:
                throw new IllegalArgumentException("Invalid cloud environment [" + cloudEnvironment + "].");
        }
    }

    @NonNull
    public static URL buildUrl(@NonNull String cloudEnvironment, @NonNull ServiceZone zone,
                               @NonNull LogType type) throws MalformedURLException {
        // No port is given, so the default https port applies.
        return new URL("https", getHost(cloudEnvironment, zone), buildPath(type));
    }

    @NonNull
    public static URL buildUrlFromString(@Nullable String baseLogUrl, @NonNull LogType type) throws MalformedURLException {
        // When an override is set, baseLogUrl is ignored and not even parsed.
        URL overrideUrl = LoggerUrlOverride.getOverrideUrl();
        return buildUrlFromUrl(overrideUrl != null ? overrideUrl : new URL(baseLogUrl), type);
    }


    @NonNull
    public static URL buildUrlFromUrl(@Nullable URL baseLogUrl, @NonNull LogType type) throws MalformedURLException {
        // The path starts with a slash, so it replaces any path in the base: a base ending in
        // /a/b/ still yields /v2/log for the example above, and scheme, host and port stay as they
        // are.
        return new URL(baseLogUrl, buildPath(type));
    }

    private static String getPublicHost(@NonNull ServiceZone zone) {
        if (ServiceZone.PRIMARY == zone) {
            return publicHostPrimary;
        } else if (ServiceZone.SECONDARY == zone) {
            return publicHostSecondary;
        } else if (ServiceZone.TERTIARY == zone) {
            return publicHostTertiary;
        }

        throw new IllegalArgumentException("Invalid service zone [" + zone + "].");
    }
}
