/*
 * Captures the package name and app version when built. toString renders them with the OS name, OS
 * version and device model as four labelled lines that head a crash report.
 */
package com.cynovio.android.crash;

import android.content.Context;

import com.cynovio.android.app.CarrierUtils;
import com.cynovio.android.device.DeviceUtils;

/**
 * The app and device a crash report comes from.
 */
public class ContextInfo {
    private final String packageName;
    private final String appVersion;

    public ContextInfo(Context context) {
        this.packageName = context.getPackageName();
        this.appVersion = CarrierUtils.getAppVersion(context);
    }

    @Override
    public String toString() {
        // The OS and model values are read each time this runs, while the package values were
        // fixed at construction.
        return "Package: " + packageName + "\nVersion: " + appVersion + "\nOS: "
                + DeviceUtils.getOsName() + " " + DeviceUtils.getOsVersion() + "\nModel: " + DeviceUtils.getDeviceModel();
    }
}
