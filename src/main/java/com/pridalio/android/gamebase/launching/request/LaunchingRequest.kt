package com.pridalio.android.gamebase.launching.request

import com.pridalio.android.gamebase.ApiRequest

/**
 * Asks the gateway for the launching info (answered encrypted with the app id).
 */
open class LaunchingRequest @JvmOverloads constructor(
    userId: String?, accountNo: Long, serverApiVersion: String, appId: String, deviceId: String?,
    apiId: String = "getLaunching"
) : ApiRequest("launching", apiId, serverApiVersion, appId, null, 5) {
    init {
        userId?.let { putParameter("userId", it) }
        putParameter("accountNo", accountNo)
        deviceId?.let { putParameter("deviceId", it) }
    }
}
