/*
 * Exposes the SDK version string as a compile-time constant, the same as BuildConfig.versionName.
 */
package com.pridalio.android.gamebase

open class SdkVersion {
    companion object {
        const val version: String = "2.65.1"
    }
}
