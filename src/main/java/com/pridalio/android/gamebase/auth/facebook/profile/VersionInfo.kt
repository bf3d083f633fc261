package com.pridalio.android.gamebase.auth.facebook.profile

/**
 * VersionInfo holds the SDK version.
 */
object VersionInfo {
    /**
     * Compile-time constant, so callers get the value inlined. AuthGoogle.getAdapterVersion
     * returns the same literal.
     */
    const val SDK_VERSION = "2.65.1"
}
