/*
 * Converts dp to whole pixels and reads the current screen size from the activity's default
 * display.
 */
package com.pridalio.android.gamebase.display

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import kotlin.math.roundToInt

object DisplayUtil {
    /**
     * Rounds to the nearest pixel: density 1.5 turns 3 dp into 4.5, which becomes 5 px.
     */
    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    /**
     * The size of the screen in pixels, in the current orientation.
     */
    @JvmStatic
    fun getScreenSize(activity: Activity): Point {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return Point(metrics.widthPixels, metrics.heightPixels)
    }
}
