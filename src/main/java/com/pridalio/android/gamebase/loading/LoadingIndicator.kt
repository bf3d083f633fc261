/*
 * Lays a full-screen overlay with a centered, animated spinner over an activity's content and
 * takes it away later. show and showDefault both route through showDelayed, which posts the work
 * to the main looper. A shared counter lets only the newest pending request build the container
 * and spinner. showOverlay attaches the container, sets its background and optional touch
 * listener, then adds the spinner and starts its frame animation. hideDeferred posts hideOverlay,
 * which reads the same fields to stop that animation and detach both views. Subclasses may
 * override createSpinner to supply another view.
 */
package com.pridalio.android.gamebase.loading

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.display.DisplayUtil

open class LoadingIndicator {
    /**
     * These three fields hold the views of the most recently built overlay, and hideOverlay reads
     * them to take it down.
     */
    private var container: FrameLayout? = null
    private var spinner: View? = null
    private var animation: AnimationDrawable? = null
    /**
     * Counts show requests, and each request keeps its own number to compare when its post runs.
     * For example, two calls with a 100 ms delay get numbers 1 and 2, so when the first post runs
     * it sees 2 and adds nothing.
     */
    @Volatile private var shows = 0

    private val spinnerResource: Int
        get() = R.drawable.gamebase_member_webview_login_loading_animation

    /**
     * The returned view's background must be an AnimationDrawable or null, because showOverlay
     * casts it to AnimationDrawable.
     */
    open fun createSpinner(activity: Activity): View {
        val spinner = ImageView(activity)
        spinner.setBackgroundResource(spinnerResource)
        return spinner
    }

    fun show(activity: Activity, cancelable: Boolean, transparent: Boolean) {
        showDelayed(activity, cancelable, transparent, 0L)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun showDelayed(
        activity: Activity, cancelable: Boolean, transparent: Boolean, delayMillis: Long) {
        // The overlay's views are made and changed on the main thread only, in the order of the
        // calls; a show that a later show replaced before its turn came adds nothing.
        val show = ++shows
        // Even with a delay of 0 the work runs later on the main thread, never inline in the
        // caller.
        Handler(Looper.getMainLooper()).postDelayed({
            if (show == shows) {
                container = FrameLayout(activity)
                spinner = createSpinner(activity)
                showOverlay(activity, this, transparent, cancelable)
            }
        }, delayMillis)
    }

    fun showDefault(activity: Activity) {
        show(activity, false, false)
    }

    fun hideDeferred() {
        Handler(Looper.getMainLooper()).post { hideOverlay(this) }
    }

    companion object {
        private fun showOverlay(
            activity: Activity, indicator: LoadingIndicator, transparent: Boolean, cancelable: Boolean
        ) {
            // Both dimensions are -1, which is MATCH_PARENT, so the container covers the whole
            // content area.
            activity.addContentView(indicator.container, ViewGroup.LayoutParams(-1, -1))
            // With transparent set, the overlay gets the tinted translucent color; otherwise it is
            // fully transparent.
            val backgroundColor = if (transparent) Color.parseColor("#50000000") else Color.TRANSPARENT
            indicator.container?.setBackgroundColor(backgroundColor)

            // Only a cancelable overlay gets the listener; because it returns true, touches stop
            // at the container and never reach the views beneath.
            if (cancelable) {
                indicator.container?.setOnTouchListener { v: View?, event: MotionEvent? -> consumeTouch(v, event) }
            }

            // The spinner is a square 35 dp on each side, converted to pixels for this display.
            val spinnerSize = DisplayUtil.dpToPx(35, activity)
            indicator.container?.addView(indicator.spinner,
                FrameLayout.LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER))

            val background = indicator.spinner?.background
            val animationDrawable = (background as AnimationDrawable?)
            indicator.animation = animationDrawable
            animationDrawable?.start()
        }

        /**
         * The calls run in this order: stop the animation, hide the container, remove the spinner,
         * then detach the container. Each step is null-safe, so hiding before any show has run
         * does nothing.
         */
        private fun hideOverlay(indicator: LoadingIndicator) {
            indicator.animation?.stop()
            indicator.container?.setVisibility(View.INVISIBLE)
            indicator.container?.removeView(indicator.spinner)
            (indicator.container?.parent as ViewManager?)?.removeView(indicator.container)
        }

        /**
         * Returns true so that every touch counts as handled.
         */
        private fun consumeTouch(v: View?, e: MotionEvent?) = true
    }
}
