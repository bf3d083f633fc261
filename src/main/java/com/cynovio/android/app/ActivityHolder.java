package com.cynovio.android.app;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the host's current activity, as handed in when the core plug-in starts.
 */
public final class ActivityHolder {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static synchronized void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static synchronized Activity getCurrentActivity() {
        return current.get();
    }

    private ActivityHolder() {
    }
}
