package com.pridalio.android.gamebase.auth.request

/**
 * Logs in again with a gamebase access token kept from an earlier login.
 */
class TokenLoginRequest(
    providerName: String,
    userId: String?,
    accessToken: String,
    subCode: String?,
    extraParams: Map<String, Any?>?,
    serverApiVersion: String,
    appId: String
) : BaseRequest("tokenLogin", accessToken, serverApiVersion, appId) {
    init {
        userId?.let { putParameter("userId", it) }
        putPayload("idPCode", providerName)
        putPayload("accessToken", accessToken)
        subCode?.let { putPayload("subCode", it) }
        extraParams?.let { putPayload("extraParams", it) }
    }
}
