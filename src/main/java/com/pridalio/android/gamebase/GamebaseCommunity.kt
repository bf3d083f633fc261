/*
 * Keeps the community page address from each launching info update and opens it in the SDK web
 * view when asked. Until an update brings a non-empty address, openCommunity fails at once with
 * code 6921 and shows nothing.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.community.CommunityConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener

/**
 * The game's community: its page address comes with the launching info.
 */
class GamebaseCommunity internal constructor(webSocket: GamebaseWebSocket) : LaunchingInfoUpdateListener {
    private var communityUrl: String? = null

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Each update overwrites the address. An update without one clears it, and opens after
        // that fail.
        communityUrl = launchingInfo.communityUrl
    }

    /**
     * The callback is told when the community page closes.
     */
    fun openCommunity(activity: Activity, configuration: CommunityConfiguration, callback: GamebaseCallback?) {
        val url = communityUrl
        if (url.isNullOrEmpty()) {
            callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 6921, "The community url is empty."))
            return
        }
        WebViewStaticWrapper.showWebView(activity, url, null, callback)
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCommunity"
    }
}
