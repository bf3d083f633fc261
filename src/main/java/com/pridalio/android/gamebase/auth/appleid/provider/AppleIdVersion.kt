package com.pridalio.android.gamebase.auth.appleid.provider

/**
 * This file contains Apple Id adapter version.
 */
object AppleIdVersion {
    /**
     * Returned by getAdapterVersion() and logged when the provider initializes.
     */
    const val VERSION: String = "2.65.1"
}
