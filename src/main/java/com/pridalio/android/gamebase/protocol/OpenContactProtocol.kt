package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.pridalio.android.gamebase.base.web.WebProtocolHandler

/**
 * gamebase://opencontact?type=loadurl&fallbackUrl=...: opens the customer center page in the web
 * view, and with finishActivity ends the web view activity instead.
 */
class OpenContactProtocol(private val finishActivity: Boolean) : WebProtocolHandler.WebProtocol {
    override fun handle(activity: Activity, webView: WebView, uri: Uri) {
        if (finishActivity) {
            activity.finish()
            return
        }
        val url = uri.getQueryParameter("fallbackUrl")
        if (uri.getQueryParameter("type") == OpenContactSchemeType.loadurl.name && !url.isNullOrEmpty()) {
            webView.loadUrl(url)
        }
    }
}
