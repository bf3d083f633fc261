package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager
import com.pridalio.android.gamebase.base.log.Logger

/**
 * The application's manifest meta-data value under key, or defaultValue when there is none, paired
 * with the exception that kept it from being read. With logMissing, an absent key is logged.
 */
fun getManifestMetaData(context: Context, key: String, defaultValue: Any?, logMissing: Boolean): Pair<Any?, Exception?> =
    try {
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        if (metaData == null || !metaData.containsKey(key)) {
            if (logMissing) {
                Logger.w("ManifestMetaData", "No meta-data '$key' in AndroidManifest.xml")
            }
            Pair(defaultValue, null)
        } else {
            @Suppress("DEPRECATION")
            Pair(metaData.get(key), null)
        }
    } catch (e: Exception) {
        Pair(defaultValue, e)
    }
