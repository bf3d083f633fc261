package com.pridalio.android.gamebase.log

/**
 * The launching info's remote log policy: debug log on, off, or as the SDK's debug mode says.
 */
enum class LogPolicy {
    ON, OFF, SDK
}
