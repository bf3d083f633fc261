/*
 * Shows a URL in a WebView hosted by a Dialog. Without a popup configuration the dialog is full
 * screen with an optional navigation bar. With one, the dialog dims what lies behind it and sizes
 * its window in dp, and the configuration's listener sees page events, rotation and resizing.
 * Every navigation passes through handleUrl: the listener may claim the URL first, then a URL that
 * starts with a custom scheme prefix goes to the callback and may close the dialog, and anything
 * else loads in the WebView. Page start and finish show and hide the progress view and cancel the
 * configuration's timeout job.
 */
package com.pridalio.android.gamebase.webview

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.display.DisplayUtil

/**
 * The SDK's web view: full screen with a navigation bar, or, with a popup configuration, a popup
 * of the given size. A URL that starts with one of customSchemes goes to customSchemeCallback
 * instead of loading.
 */
class GamebasePopupWebView(
    activity: Activity,
    private val url: String,
    private val configuration: GamebaseWebViewConfiguration,
    private val popupConfiguration: WebViewPopupConfiguration?,
    private val backPressAction: BackPressAction,
    private val customSchemes: List<String>?,
    private val customSchemeCallback: GamebaseDataCallback<String>?,
) : Dialog(
    activity,
    if (popupConfiguration == null) android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen
    else android.R.style.Theme_Translucent_NoTitleBar
) {
    /**
     * Lets the owner of a popup handle its links, follow the orientation and resize it.
     */
    interface WebViewListener {
        /**
         * Returning true claims the URL, so handleUrl stops there: neither the custom scheme check
         * nor the WebView's own load happens.
         */
        fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
        fun onPageFinished(view: WebView?, url: String?)
        fun onOrientationChanged(view: WebView?, orientation: Int)
        /**
         * Called on each configuration change with the root layout and the window's decor view. A
         * non-null pair is a width and height in dp that resize the window; null leaves the size
         * as it is.
         */
        fun recalculateSize(popupLayout: View?, parentLayout: View?): Pair<Int, Int>?
    }

    /**
     * Assigned in onCreate, so reading it before the dialog has been created throws, as with any
     * lateinit property.
     */
    lateinit var webView: WebView
        private set
    private lateinit var progress: View
    /**
     * Null whenever there is no popup configuration, so in full-screen mode every listener call is
     * skipped.
     */
    private val listener = popupConfiguration?.webViewListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The root view receives configuration changes and forwards the new orientation to the
        // listener and to the resize step.
        val root = object : FrameLayout(context) {
            override fun onConfigurationChanged(newConfig: Configuration) {
                super.onConfigurationChanged(newConfig)
                onOrientationChanged(this, newConfig.orientation)
            }
        }
        layoutInflater.inflate(R.layout.gamebase_webview, root, true)
        setContentView(root)

        webView = findViewById(R.id.gamebase_webview)
        progress = findViewById(R.id.gamebase_webview_progress)
        val backButton = findViewById<View>(R.id.gamebase_webview_back_button)
        // The bar shows only in full-screen mode, and only when the configuration asks for it. A
        // popup never has it, whatever the configuration says.
        findViewById<View>(R.id.gamebase_webview_navigation_bar).visibility =
            if (popupConfiguration == null && configuration.isNavigationBarVisible) View.VISIBLE else View.GONE
        backButton.visibility = if (configuration.isBackButtonVisible) View.VISIBLE else View.GONE
        backButton.setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.gamebase_webview_close_button).setOnClickListener { dismiss() }

        webView.setBackgroundColor(configuration.backgroundColor)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = Client()

        // Applies only to a popup. The dim amount is the alpha of dimmedBackgroundColor scaled to
        // 0..1; for example, alpha 128 gives 128/255, about 0.5. The colour's RGB channels are not
        // used.
        popupConfiguration?.let { popup ->
            setCanceledOnTouchOutside(popup.isCloseOnTouchOutside)
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setDimAmount(Color.alpha(popup.dimmedBackgroundColor) / 255f)
            resize(popup.widthDp, popup.heightDp)
        }
        // The load comes last, so the client that routes custom schemes and drives the progress
        // view is attached before the first navigation.
        webView.loadUrl(url)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With ALWAYS_CLOSE, or when the page has no history to go back to, the back key dismisses
        // the dialog.
        if (backPressAction == BackPressAction.GO_BACK_OR_CLOSE && webView.canGoBack()) {
            webView.goBack()
        } else {
            dismiss()
        }
    }

    private fun onOrientationChanged(root: View, orientation: Int) {
        listener?.onOrientationChanged(webView, orientation)
        // The listener hears the orientation first and then supplies the new size. Its pair is in
        // dp and goes through resize to become pixels.
        listener?.recalculateSize(root, window?.decorView)?.let { (width, height) -> resize(width, height) }
    }

    private fun resize(widthDp: Int, heightDp: Int) {
        // Both dimensions are converted to pixels for the current display density before the
        // window layout is set.
        window?.setLayout(DisplayUtil.dpToPx(widthDp, context), DisplayUtil.dpToPx(heightDp, context))
    }

    private fun handleUrl(view: WebView?, url: String?): Boolean {
        // Order of checks: listener, then custom schemes, then the default load. A null URL, null
        // customSchemes or no matching prefix all return false, so the WebView loads the URL
        // itself.
        if (listener?.shouldOverrideUrlLoading(view, url) == true) {
            return true
        }
        if (url == null || customSchemes?.any { url.startsWith(it) } != true) {
            return false
        }
        // The callback gets the whole URL and no error. The dialog closes only if
        // isAutoCloseByCustomScheme is set; either way the WebView does not load the URL.
        customSchemeCallback?.onCallback(url, null)
        if (configuration.isAutoCloseByCustomScheme) {
            dismiss()
        }
        return true
    }

    /**
     * Both shouldOverrideUrlLoading overloads go through handleUrl, so the string form and the
     * request form are handled alike.
     */
    private inner class Client : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = handleUrl(view, url)

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
            handleUrl(view, request?.url?.toString())

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // The progress view shows when there is no popup configuration (null != false is
            // true), or when the popup turns it on.
            if (popupConfiguration?.isShowProgressOnLoading != false) {
                progress.visibility = View.VISIBLE
            }
            listener?.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // The progress view is hidden on every finished page. Cancelling the job more than
            // once has no further effect, since cancelling a Job that is already cancelled does
            // nothing.
            progress.visibility = View.GONE
            popupConfiguration?.customTimeoutJob?.cancel()
            listener?.onPageFinished(view, url)
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            // Only an HTTP error on the main frame closes the dialog, so a failing subresource
            // leaves it open. Without a popup configuration, an HTTP error never closes it.
            if (request?.isForMainFrame == true && popupConfiguration?.isCloseOnHttpError == true) {
                dismiss()
            }
        }
    }
}
