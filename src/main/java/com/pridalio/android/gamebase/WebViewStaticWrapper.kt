/*
 * Static entry points that pass web view and browser calls to the lifecycle handler of the
 * GamebaseCore singleton. Methods that take an activity first reject null arguments with a
 * warning. They then cache the activity on the core and fetch the handler, and if no handler is
 * present the call is dropped without notice. The three showWebView variants chain into
 * showWebViewWithPopup, each filling in a default for one more option, so argument checks and
 * error callbacks sit in one place. evaluateScript skips every check and passes its arguments
 * through, nulls included.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.webkit.WebView

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

class WebViewStaticWrapper {

    companion object {

        @GamebaseCore.NeedActivityCache
        @JvmStatic
        fun closeWebView(activity: Activity?) {
            // Returns before setActivity, so a null activity leaves the activity cached on the
            // core unchanged.
            if (activity == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "closeWebView() : activity should not be null!")
                return
            }

            // The activity is cached before the handler is looked up, so the cache changes even
            // when no handler exists and nothing is closed.
            GamebaseCore.getInstance().setActivity(activity)
            val lifecycleListener = GamebaseCore.getInstance().lifecycleHandler
            lifecycleListener?.closeWebView(activity)
        }

        @GamebaseCore.NeedActivityCache
        @JvmStatic
        fun openWebBrowser(activity: Activity?, url: String?) {
            // The url is checked before the activity, so when both are null only the url warning
            // is logged. There is no callback, so neither failure is reported to the caller.
            if (url == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "openWebBrowser() : url should not be null!")
                return
            }
            if (activity == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "openWebBrowser() : activity should not be null!")
                return
            }

            GamebaseCore.getInstance().setActivity(activity)
            val lifecycleListener = GamebaseCore.getInstance().lifecycleHandler
            lifecycleListener?.openWebBrowser(activity, url)
        }

        @GamebaseCore.NeedActivityCache
        @JvmStatic
        fun showWebView(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            callback: GamebaseCallback? = null,
            restrictedProtocols: List<String>? = null,
            closeCallback: GamebaseDataCallback<String>? = null
        ) {
            // Passes GO_BACK_OR_CLOSE as the back-press action, which is the default
            // showWebViewWithAction declares; callers of this overload cannot choose another
            // action.
            showWebViewWithAction(
                activity,
                url,
                configuration,
                BackPressAction.GO_BACK_OR_CLOSE,
                callback,
                restrictedProtocols,
                closeCallback
            )
        }

        @GamebaseCore.NeedActivityCache
        @JvmStatic
        fun showWebViewWithAction(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            backPressAction: BackPressAction = BackPressAction.GO_BACK_OR_CLOSE,
            callback: GamebaseCallback? = null,
            restrictedProtocols: List<String>? = null,
            closeCallback: GamebaseDataCallback<String>? = null
        ) {
            // Passes null for the popup configuration, so the handler gets no popup settings
            // through this overload.
            showWebViewWithPopup(
                activity,
                url,
                configuration,
                null,
                backPressAction,
                callback,
                restrictedProtocols,
                closeCallback
            )
        }

        @GamebaseCore.NeedActivityCache
        @JvmStatic
        fun showWebViewWithPopup(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            popupConfiguration: WebViewPopupConfiguration? = null,
            backPressAction: BackPressAction = BackPressAction.GO_BACK_OR_CLOSE,
            callback: GamebaseCallback? = null,
            restrictedProtocols: List<String>? = null,
            closeCallback: GamebaseDataCallback<String>? = null
        ) {
            // Unlike closeWebView and openWebBrowser, this path also reports the failure through
            // callback, here with code 7001. Because callback is optional, a caller that passes
            // none gets only the log.
            if (url == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "showWebView() : url should not be null!")
                callback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreWebViewStaticWrapper",
                        7001,
                        "showWebView() : url should not be null!",
                        IllegalArgumentException("url is null")
                    )
                )
                return
            }
            // A missing activity is reported with code 3. Because url is checked first, a call
            // with both null gets only the 7001 error.
            if (activity == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "showWebView() : activity should not be null!")
                callback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreWebViewStaticWrapper",
                        3,
                        "showWebView() : activity should not be null!",
                        IllegalArgumentException("activity is null")
                    )
                )
                return
            }

            // Once both checks pass, no error is raised here even if lifecycleHandler is null, and
            // this method then never invokes callback.
            GamebaseCore.getInstance().setActivity(activity)
            val lifecycleListener = GamebaseCore.getInstance().lifecycleHandler
            lifecycleListener?.showWebView(
                activity,
                url,
                configuration,
                popupConfiguration,
                backPressAction,
                callback,
                restrictedProtocols,
                closeCallback
            )
        }

        /**
         * Carries no NeedActivityCache annotation, checks no arguments and sets no activity, so a
         * null webView or script reaches the handler as given.
         */
        @JvmStatic
        fun evaluateScript(webView: WebView?, script: String?) {
            val lifecycleListener = GamebaseCore.getInstance().lifecycleHandler
            lifecycleListener?.evaluateScript(webView, script)
        }
    }
}
