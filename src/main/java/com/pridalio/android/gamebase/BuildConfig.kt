/*
 * Holds fixed build constants: the platform code, version strings, release flags, the package name
 * and three lists of wss server addresses, one each for the default, beta and alpha environments.
 */
package com.pridalio.android.gamebase

object BuildConfig {
    @JvmField val platformCode: String = "2"
    /**
     * Holds the same string as SdkVersion.version. The two are separate constants, so changing one
     * does not change the other.
     */
    @JvmField val versionName: String = "2.65.1"

    @JvmField val versionTag: String = "v1.3.4"

    @JvmField val debug: Boolean = false
    @JvmField val buildType: String = "release"
    @JvmField val packageName: String = "com.pridalio.android.gamebase"

    // # Gamebase GSLB Information
    @JvmField val serverUrls: Array<String> = arrayOf(
        "wss://gslb.platform-a.example:11443/lh",
        "wss://gslb.platform-b.example:11443/lh",
    )
    @JvmField val betaServerUrls: Array<String> = arrayOf(
        "wss://gslb.beta.platform-a.example:11443/lh"
    )
    @JvmField val alphaServerUrls: Array<String> = arrayOf(
        "wss://gslb.alpha.platform-a.example:11443/lh",
        "wss://gslb.alpha.platform-b.example:11443/lh",
    )
}
