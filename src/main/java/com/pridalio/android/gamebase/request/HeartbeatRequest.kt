package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.ApiRequest
import com.pridalio.android.gamebase.GamebaseSystemInfo

/**
 * The heartbeat of a logged-in user, sent every two minutes in the foreground.
 */
class HeartbeatRequest(userId: String, accessToken: String, deviceId: String, additionalInfo: String) : ApiRequest(
    "gateway", "heartbeat", GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId, accessToken, 5
) {
    init {
        putParameter("userId", userId)
        putPayload("deviceId", deviceId)
        putPayload("additionalInfo", additionalInfo)
    }
}
