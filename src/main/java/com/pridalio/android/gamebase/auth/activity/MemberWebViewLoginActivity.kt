/*
 * Shows the IdP login page in a full-screen WebView with a close button in the top end corner, and
 * reports the outcome to the caller as an activity result. The page URL comes from EXTRA_URL.
 * Navigation is watched for a URL with the gamebase scheme, whose token query parameter becomes
 * the result. A loading indicator stays up until a page finishes.
 */
package com.pridalio.android.gamebase.auth.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import com.pridalio.android.gamebase.loading.LoadingIndicator

/**
 * The web page of an IdP login. The page ends the login by opening gamebase://login?token=...;
 * the close button ends it without a token.
 */
open class MemberWebViewLoginActivity : Activity() {
    private var loadingIndicator: LoadingIndicator? = null

    open fun getCloseButtonResId(): Int = android.R.drawable.ic_menu_close_clear_cancel

    internal open fun createLoadingViewFactory(): LoadingIndicator = LoadingIndicator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = onLoginUrl(url)

            override fun onPageFinished(view: WebView, url: String) {
                loadingIndicator?.hideDeferred()
            }
        }
        val closeButton = ImageButton(this)
        closeButton.setImageResource(getCloseButtonResId())
        closeButton.setOnClickListener { finishLogin(null) }

        val layout = FrameLayout(this)
        layout.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        layout.addView(closeButton, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setContentView(layout)

        // The indicator is shown after the content view is set and before loading starts, and each
        // finished page asks it to hide.
        loadingIndicator = createLoadingViewFactory().also { it.showDefault(this) }
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "about:blank")
    }

    /**
     * Any gamebase-scheme URL ends the login whatever its host or path, and returning true keeps
     * the WebView from loading it; URLs with other schemes return false and load normally.
     */
    private fun onLoginUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme != "gamebase") {
            return false
        }
        finishLogin(uri.getQueryParameter("token"))
        return true
    }

    private fun finishLogin(token: String?) {
        if (token.isNullOrEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_TOKEN, token))
        }
        finish()
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TOKEN = "token"
    }
}
