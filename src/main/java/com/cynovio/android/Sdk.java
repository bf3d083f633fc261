/*
 * Holds process-wide SDK state in static fields, most of them behind synchronized accessors. The
 * state is the application context set by initialize, an optional user id, a device id read from
 * or first written to private preferences, the debug flag, a list of optional policies, and an id
 * made when the class loads. isInitialized reports only whether initialize has run.
 */
package com.cynovio.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The core SDK: process-wide state that every module reads (context, user id, device id,
 * launched id, debug mode, optional policies).
 */
public final class Sdk {
    private static final String VERSION = "1.0.0";
    private static final String PREFERENCES = "com.cynovio.android.Sdk.Preferences";

    private static Context applicationContext;
    private static String userId;
    private static String deviceId;
    private static boolean debugMode;
    /**
     * Never null: it starts empty, and setOptionalPolicies replaces a null argument with an empty
     * list.
     */
    private static List<String> optionalPolicies = Collections.emptyList();
    /** A new id for every process start. */
    private static final String launchedId = UUID.randomUUID().toString();

    /** Keeps the application context; later calls replace it. */
    public static synchronized void initialize(@NonNull Context context) {
        // Stores the application context rather than the one passed in, so an activity handed here
        // is not kept.
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    @Nullable
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    @NonNull
    public static String getVersion() {
        return VERSION;
    }

    @Nullable
    public static synchronized String getUserId() {
        return userId;
    }

    /** An empty id clears it. */
    public static synchronized void setUserId(@Nullable String id) {
        // Example: both "" and null leave userId null, so getUserId never returns an empty string.
        userId = (id == null || id.isEmpty()) ? null : id;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    @NonNull
    public static synchronized List<String> getOptionalPolicies() {
        return optionalPolicies;
    }

    public static synchronized void setOptionalPolicies(@Nullable List<String> policies) {
        // Copies and then wraps the list, so later changes to the caller's list don't show and
        // readers cannot modify it.
        optionalPolicies = policies == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(policies));
    }

    /** A random id made once per install and kept in the SDK's preferences. */
    @NonNull
    public static synchronized String getDeviceId(@NonNull Context context) {
        // Cached after the first call, so later calls skip the preferences and use their context
        // argument for nothing.
        if (deviceId == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            deviceId = prefs.getString("deviceId", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // apply() writes in the background; the field is already set, so this process sees
                // the id at once.
                prefs.edit().putString("deviceId", deviceId).apply();
            }
        }
        return deviceId;
    }

    @NonNull
    public static String getLaunchedId() {
        return launchedId;
    }

    /**
     * No instances; every member is static.
     */
    private Sdk() {
    }
}
