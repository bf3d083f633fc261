package com.pridalio.android.gamebase.base.purchase

import android.app.Activity

/**
 * The IAP settings that launching gives: the IAP app key (iap config "appKey") and the map of
 * Gamebase product ids to store item ids (iapIdMap).
 */
class GamebaseToastIapConfiguration(
    val activity: Activity,
    iapConfig: Map<String, Any?>?,
    val iapIdMap: Map<String, Any?>?,
    val storeCode: String,
    val zoneType: String,
    val isDebug: Boolean
) {
    val appKey: String = iapConfig?.get("appKey") as? String ?: ""
}
