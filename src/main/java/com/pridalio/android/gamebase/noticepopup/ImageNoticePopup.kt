/*
 * Collects helpers for an image notice shown in a popup web view. They build the fixed web view
 * and popup settings, route a click to a registered callback, and open a clicked link. handleClick
 * fetches the callback by its id, hands it the click scheme, and can close the notice through the
 * function it is given. openClickScheme sends http and https links to the SDK web view and
 * launches every other link as an intent parsed from it.
 */
package com.pridalio.android.gamebase.noticepopup

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.callback.ImpCallbackManager
import com.pridalio.android.gamebase.webview.CustomUri
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import kotlinx.coroutines.Job

internal class ImageNoticePopup {
    internal companion object {
        fun handleClick(
            clickCallbackId: Long,
            clickScheme: String,
            closeAfterClick: Boolean,
            closeImageNotice: (exception: GamebaseException?) -> Unit
        ) {
            // If no callback is found for the id, nothing is notified, but the notice still closes
            // when closeAfterClick is set.
            val onClickCallback = ImpCallbackManager.loadCallback(clickCallbackId)

            // A null second argument reports the click with no error.
            onClickCallback?.onCallback(clickScheme, null)

            if (closeAfterClick) {
                // Passing null closes the notice without an exception.
                closeImageNotice(null)
            }
        }

        /**
         * These settings are fixed: a transparent background, no navigation bar or back button,
         * drawing outside the safe area, and auto close by custom scheme enabled.
         */
        fun createConfiguration(): GamebaseWebViewConfiguration =
            GamebaseWebViewConfiguration.newBuilder()
                .setStyle(1)
                .enableAutoCloseByCustomScheme(true)
                .setBackgroundColor(Color.TRANSPARENT)
                .setNavigationBarVisible(false)
                .setBackButtonVisible(false)
                .setRenderOutsideSafeArea(true)
                .build()

        /**
         * Width and height are given in dp. The popup closes on an HTTP error or a touch outside,
         * shows progress while loading, and uses the caller's timeout job.
         */
        fun createPopupConfiguration(
            width: Int,
            height: Int,
            popupListener: GamebasePopupWebView.WebViewListener,
            timeoutJob: Job
        ): WebViewPopupConfiguration =
            WebViewPopupConfiguration.newBuilder()
                .setCalcRule(1)
                .setWidthDp(width)
                .setHeightDp(height)
                .setDimmedBackgroundColor(Color.TRANSPARENT)
                .setWebViewListener(popupListener)
                .setCloseOnHttpError(true)
                .setCloseOnTouchOutside(true)
                .setShowProgressOnLoading(true)
                .setCustomTimeoutJob(timeoutJob)
                .build()

        fun openClickScheme(activity: Activity, clickScheme: String, logTag: String) {
            val customUri = CustomUri(clickScheme)
            val isNeedWebView = customUri.scheme
                .let { scheme -> scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true) }

            if (isNeedWebView) {
                Gamebase.WebView.showWebView(
                    activity, clickScheme,
                    GamebaseWebViewConfiguration.newBuilder()
                        .setRenderOutsideSafeArea(true).build(),
                    null, null, null
                )
            } else {
                // Parse and start failures, such as a link that is no intent URI or no app for the
                // intent, are logged, not rethrown.
                try {
                    // URI_INTENT_SCHEME lets "intent:" links carry a full intent. Clearing the
                    // component and selector leaves only implicit resolution, and the mask clears
                    // the four URI permission grant flags while keeping the others. For example, a
                    // link that sets the read-grant flag starts without it.
                    val browserIntent = Intent.parseUri(clickScheme, Intent.URI_INTENT_SCHEME).apply {
                        component = null
                        selector = null
                        flags = flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                    }
                    activity.startActivity(browserIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.w(logTag, "Can't start activity : $clickScheme\n${e.message}")
                }
            }
        }
    }
}
