package com.pridalio.android.gamebase.auth.appleid.provider

/**
 * @suppress
 */
internal class AppleIdUtils {
}
