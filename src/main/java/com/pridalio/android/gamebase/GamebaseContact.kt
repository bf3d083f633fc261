/*
 * Keeps the customer center address from each launching info update. requestContactURL hands the
 * address out and openContact opens it in the SDK web view. openContact goes through
 * requestContactURL, so both share the empty-address check and its code 6911.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener

/**
 * The customer center: its page address comes with the launching info.
 */
class GamebaseContact internal constructor(webSocket: GamebaseWebSocket) : LaunchingInfoUpdateListener {
    private var contactUrl: String? = null

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        contactUrl = launchingInfo.customerServiceUrl
    }

    fun requestContactURL(configuration: ContactConfiguration, callback: GamebaseDataCallback<String?>) {
        val url = contactUrl
        if (url.isNullOrEmpty()) {
            // A null or empty address is reported as a null url together with the error. Only a
            // present address reaches the success call below.
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 6911, "The customer center url is empty."))
            return
        }
        callback.onCallback(url, null)
    }

    /**
     * The callback is told when the customer center page closes.
     */
    fun openContact(activity: Activity, configuration: ContactConfiguration, callback: GamebaseCallback) {
        requestContactURL(configuration) { url, exception ->
            if (url == null) {
                callback.onCallback(exception)
                return@requestContactURL
            }
            WebViewStaticWrapper.showWebView(activity, url, null, callback)
        }
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseContact"
    }
}
