package com.pridalio.android.gamebase.base.push

/**
 * The push settings that launching gives (push config "appKey"), with the configured push type
 * and zone.
 */
class GamebaseToastPushInitSettings(pushConfig: Map<String, Any?>?, val pushType: String, val zoneType: String) {
    val appKey: String = pushConfig?.get("appKey") as? String ?: ""
}
