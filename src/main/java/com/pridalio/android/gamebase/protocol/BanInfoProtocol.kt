/*
 * Serves the ban details to the ban web page. When the page calls this protocol, handle builds a
 * JSON object from the twelve labels and values given at construction. It then runs the page's
 * named JavaScript function with that object. A null value removes its key in Android's
 * JSONObject.put, so a null field is simply absent from the object the page gets.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import org.json.JSONObject

/**
 * Answers the ban page's gamebase://getBanInfo?callback=name by calling name(banInfo) in the page,
 * with the labels and values it shows.
 */
class BanInfoProtocol(
    private val title: String?,
    private val descriptionLabel: String?,
    private val userIdLabel: String?,
    private val userId: String?,
    private val reasonLabel: String?,
    private val reason: String?,
    private val dateLabel: String?,
    private val period: String?,
    private val csGuideMessage: String?,
    private val csLabel: String?,
    private val csUrl: String?,
    private val csInfo: String?,
) : WebProtocolHandler.WebProtocol {
    fun toJson(): JSONObject = JSONObject()
        .put("title", title).put("descriptionLabel", descriptionLabel)
        .put("userIdLabel", userIdLabel).put("userId", userId)
        .put("reasonLabel", reasonLabel).put("reason", reason)
        .put("dateLabel", dateLabel).put("period", period)
        .put("csGuideMessage", csGuideMessage).put("csLabel", csLabel)
        .put("csUrl", csUrl).put("csInfo", csInfo)

    override fun handle(activity: Activity, webView: WebView, uri: Uri) {
        // Without a callback parameter there is no function to call, so the request is dropped and
        // nothing is sent back to the page.
        val callback = uri.getQueryParameter("callback") ?: return
        // The JSON object's string form is spliced in as a JavaScript object literal:
        // callback=showBan runs showBan({"title":...}). The script's result is not read back.
        webView.evaluateJavascript("$callback(${toJson()})", null)
    }
}
