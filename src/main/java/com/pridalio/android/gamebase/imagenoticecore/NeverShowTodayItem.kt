package com.pridalio.android.gamebase.imagenoticecore

/**
 * A notice that the user asked not to see again before nextPopupTime (epoch milliseconds).
 */
internal data class NeverShowTodayItem(val id: Long, val nextPopupTime: Long)
