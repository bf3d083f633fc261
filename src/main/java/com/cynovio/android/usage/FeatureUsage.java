/*
 * Keeps the set of reported feature names in a private SharedPreferences file. The set is written
 * and a debug line printed only the first time a name is reported.
 */
package com.cynovio.android.usage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovio.android.SdkLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Records which optional SDK features (modules) the app turned on, once per feature, in the SDK's
 * preferences.
 */
public final class FeatureUsage {
    private static final String PREFERENCES = "com.cynovio.android.usage.FeatureUsage";

    public static synchronized void report(Context context, String feature) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Copied into a new set because the set that getStringSet returns must not be modified;
        // the lock makes this read-modify-write atomic within the process.
        Set<String> features = new HashSet<>(prefs.getStringSet("features", new HashSet<String>()));
        // add is false for a name already stored, so a repeated report writes nothing.
        if (features.add(feature)) {
            prefs.edit().putStringSet("features", features).apply();
            SdkLog.debug("FeatureUsage", "Feature in use: " + feature);
        }
    }

    private FeatureUsage() {
    }
}
