package com.pridalio.android.gamebase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

/**
 * Shows the SDK's web views over the game's activity; closeWebView closes the top one, and those
 * of an activity that goes away are closed with it.
 */
class LifecycleHandler : LaunchingInfoUpdateListener {
    private val webViews = mutableListOf<GamebasePopupWebView>()

    fun initialize(context: Context) {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityDestroyed(activity: Activity) {
                    webViews.filter { it.ownerActivity === activity }.forEach { it.dismiss() }
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            })
    }

    /**
     * The web views take nothing from the launching info.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * The web views report back through their own callbacks, so no activity result is expected.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * callback is told when the web view closes; a URL starting with one of restrictedProtocols
     * goes to closeCallback instead of loading.
     */
    fun showWebView(
        activity: Activity,
        url: String,
        configuration: GamebaseWebViewConfiguration?,
        popupConfiguration: WebViewPopupConfiguration?,
        backPressAction: BackPressAction,
        callback: GamebaseCallback?,
        restrictedProtocols: List<String>?,
        closeCallback: GamebaseDataCallback<String>?
    ) {
        activity.runOnUiThread {
            val view = GamebasePopupWebView(
                activity,
                url,
                configuration ?: GamebaseWebViewConfiguration.newBuilder().build(),
                popupConfiguration,
                backPressAction,
                restrictedProtocols,
                closeCallback
            )
            view.setOnDismissListener {
                webViews.remove(view)
                callback?.onCallback(null)
            }
            webViews.add(view)
            view.show()
        }
    }

    fun closeWebView(activity: Activity) {
        activity.runOnUiThread { webViews.lastOrNull { it.isShowing }?.dismiss() }
    }

    fun openWebBrowser(activity: Activity, url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Logger.w(TAG, "openWebBrowser($url) failed : ${e.message}")
        }
    }

    fun evaluateScript(webView: WebView?, script: String?) {
        if (script != null) {
            webView?.evaluateJavascript(script, null)
        }
    }

    companion object {
        private const val TAG = "LifecycleHandler"
    }
}
