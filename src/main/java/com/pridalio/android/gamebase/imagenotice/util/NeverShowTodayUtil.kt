/*
 * Every call reads the whole stored JSON object again. setItem writes the object back whole,
 * replacing any earlier time for the same id, and POPUP and ROLLING use separate keys.
 */
package com.pridalio.android.gamebase.imagenotice.util

import com.pridalio.android.gamebase.PreferenceKeys
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenoticecore.NeverShowTodayItem
import org.json.JSONObject

/**
 * Stores, per notice type, the time until which each notice id stays hidden, as a JSON object of
 * id to epoch milliseconds.
 */
internal object NeverShowTodayUtil {
    fun setItem(type: ImageNoticeType, item: NeverShowTodayItem) {
        val items = load(type).put(item.id.toString(), item.nextPopupTime)
        PreferencesUtil.putString(key(type), items.toString())
    }

    /**
     * A notice is hidden only while its stored time is later than now: a stored 1000 hides it at
     * now 999 and shows it at now 1000, and a missing id reads as 0.
     */
    fun isNeverShowToday(type: ImageNoticeType, id: Long): Boolean =
        load(type).optLong(id.toString(), 0L) > System.currentTimeMillis()

    /**
     * With no stored text, an empty object is used.
     */
    private fun load(type: ImageNoticeType): JSONObject =
        PreferencesUtil.getString(key(type), null)?.let { JSONObject(it) } ?: JSONObject()

    private fun key(type: ImageNoticeType): String = when (type) {
        ImageNoticeType.POPUP -> PreferenceKeys.imageNoticeNextShowTimeIdListName
        ImageNoticeType.ROLLING -> PreferenceKeys.imageNoticeDisableIdListName
    }
}
