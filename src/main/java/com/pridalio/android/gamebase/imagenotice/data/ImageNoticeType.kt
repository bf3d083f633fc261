/*
 * Selects which preference key NeverShowTodayUtil uses for hidden ids.
 */
package com.pridalio.android.gamebase.imagenotice.data

enum class ImageNoticeType {
    POPUP,
    ROLLING
}
