/*
 * Holds app identity fixed at construction, plus mutable session and login fields that
 * PresenceRequest reads when it builds each request.
 */
package com.pridalio.android.gamebase

internal data class BaseInfo(
    val appId: String,
    val clientVersion: String,
    val serverApiVersion: String
) {
    var sessionKey: String? = null
    var userId: String? = null
    var idPCode: String? = null
    var thirdIdPCode: String? = null

    /**
     * Prints only the three constructor fields, so the session key and user IDs stay out of this
     * string.
     */
    override fun toString(): String {
        return "AnalyticsRequestBaseInfo(appId=$appId, clientVersion=$clientVersion, serverApiVersion=$serverApiVersion)"
    }
}
