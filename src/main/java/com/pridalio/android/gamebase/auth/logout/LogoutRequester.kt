/*
 * Sends a logout request over the web socket and passes the callback whatever error
 * GamebaseErrorFactory derives from the response. A null user id or token is sent as an empty
 * string. The error is tagged with this class's domain and the "logout" name.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseErrorFactory
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.PurchaseApi
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Expires the gamebase access token on the gateway.
 */
internal class LogoutRequester(
    private val webSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String
) : Logoutable {
    override fun requestLogout(userId: String?, accessToken: String?, callback: (GamebaseException?) -> Unit) {
        val request = PurchaseApi.LogoutRequest(userId.orEmpty(), accessToken.orEmpty(), serverApiVersion, appId)
        webSocket.request(request) { _, response, exception ->
            callback(GamebaseErrorFactory.fromResult(response, exception, DOMAIN, "logout"))
        }
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.logout.AuthLogout"
    }
}
