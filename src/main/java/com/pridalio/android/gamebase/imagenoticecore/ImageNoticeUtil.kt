/*
 * Converts between dp and pixels using the activity's display density; getPixelFromDp keeps the
 * fraction.
 */
package com.pridalio.android.gamebase.imagenoticecore

import android.app.Activity
import android.content.res.Configuration
import kotlin.math.roundToInt

internal object ImageNoticeUtil {
    /**
     * The value of the orientation query parameter of a notice page.
     */
    fun orientationText(orientation: Int): String =
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"

    fun getPixelFromDp(activity: Activity, dp: Int): Float = dp * activity.resources.displayMetrics.density

    /**
     * Rounds to the nearest dp: at density 2.0, 27 px gives 13.5, which rounds to 14.
     */
    fun getDpFromPixel(px: Float, activity: Activity): Int = (px / activity.resources.displayMetrics.density).roundToInt()
}
