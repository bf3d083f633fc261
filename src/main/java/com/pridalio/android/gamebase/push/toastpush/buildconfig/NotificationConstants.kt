/*
 * Holds a single constant, the key string for push notification options.
 */
package com.pridalio.android.gamebase.push.toastpush.buildconfig

internal object NotificationConstants {
    const val notificationOptionsKey = "gamebase.push.notification.options"
}
