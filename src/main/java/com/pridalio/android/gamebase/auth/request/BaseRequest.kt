package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.ApiRequest
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.AuthProviderCredential

/**
 * A gateway request of the auth API. The access token, when there is one, is the session key.
 */
open class BaseRequest(apiId: String, accessToken: String?, serverApiVersion: String, appId: String) :
    ApiRequest(PRODUCT_ID, apiId, serverApiVersion, appId, accessToken, 5) {

    /**
     * The IdP account being logged in or mapped: payload "idPInfo" with the IdP code, what the IdP
     * handed out, and the game's extra parameters.
     */
    protected fun putIdPInfo(configuration: AuthProviderConfiguration, credential: AuthProviderCredential) {
        val idPInfo = HashMap<String, Any?>()
        idPInfo["idPCode"] = configuration.getProviderName()
        idPInfo["clientId"] = configuration.getClientId()
        configuration.getThirdIdPCode()?.let { idPInfo["thirdIdPCode"] = it }
        credential.getAccessToken()?.let { idPInfo["accessToken"] = it }
        credential.getAuthorizationCode()?.let { idPInfo["authorizationCode"] = it }
        credential.getSubCode()?.let { idPInfo["subCode"] = it }
        credential.getExtraParams()?.let { idPInfo["extraParams"] = it }
        putPayload("idPInfo", idPInfo)
    }

    companion object {
        const val PRODUCT_ID = "gateway"
    }
}
