package com.cynovio.android.app;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the host app.
 */
public final class CarrierUtils {
    /** The app's versionName, or null when the package cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private CarrierUtils() {
    }
}
