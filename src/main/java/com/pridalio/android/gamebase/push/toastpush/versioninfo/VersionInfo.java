/*
 * Holds a single version name as a compile-time string constant.
 */
package com.pridalio.android.gamebase.push.toastpush.versioninfo;

public class VersionInfo {
    public static final String versionName = "2.65.1";
}
