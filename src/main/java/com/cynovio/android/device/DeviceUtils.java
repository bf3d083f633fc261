/*
 * Reports the OS name, fixed as "Android", together with the OS release and device model read from
 * Build.
 */
package com.cynovio.android.device;

import android.os.Build;

public final class DeviceUtils {
    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    private DeviceUtils() {
    }
}
