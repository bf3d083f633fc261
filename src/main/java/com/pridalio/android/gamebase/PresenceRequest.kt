/*
 * Base class for presence API requests. It passes the API ID, server API version, app ID and
 * session key to ApiRequest, then fills user and device fields from BaseInfo and
 * GamebaseSystemInfo. Subclass init blocks run after this one, so they add their own payload on
 * top of these fields.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.ApiRequest

internal open class PresenceRequest(apiId: String, baseInfo: BaseInfo) : ApiRequest(
    "presence", apiId, baseInfo.serverApiVersion,
    baseInfo.appId, baseInfo.sessionKey, 5
) {

    init {
        // The user ID is sent as a request parameter rather than a payload field. It and both IdP
        // codes are left out entirely when null.
        baseInfo.userId?.let {
            putParameter(USER_ID, it)
        }
        baseInfo.idPCode?.let {
            putPayload(ID_P_CODE, it)
        }
        baseInfo.thirdIdPCode?.let {
            putPayload(THIRD_ID_P_CODE, it)
        }

        // These app and device fields are set on every request, whatever the login state.
        putPayload(APP_ID, baseInfo.appId)
        putPayload(CLIENT_VERSION, baseInfo.clientVersion)
        putPayload(DEVICE_MODEL, GamebaseSystemInfo.getInstance().deviceModel)
        putPayload(OS_CODE, GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        putPayload(USIM_COUNTRY_CODE, GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
        putPayload(DEVICE_COUNTRY_CODE, GamebaseSystemInfo.getInstance().countryCodeOfDevice)
    }

    companion object {
        internal const val USER_ID = "userId"
        internal const val ID_P_CODE = "idPCode"
        internal const val THIRD_ID_P_CODE = "thirdIdPCode"
        internal const val APP_ID = "appId"
        internal const val CLIENT_VERSION = "clientVersion"
        internal const val DEVICE_MODEL = "deviceModel"
        internal const val OS_CODE = "osCode"
        internal const val USIM_COUNTRY_CODE = "usimCountryCode"
        internal const val DEVICE_COUNTRY_CODE = "deviceCountryCode"
    }
}
