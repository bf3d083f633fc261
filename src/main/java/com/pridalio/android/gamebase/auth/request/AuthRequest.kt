/*
 * Builds the mapping request. isForcing chooses the API id, the user id goes in as a parameter,
 * the forcing key is added only when one is given, and the IdP info from the configuration and
 * credential goes in as payload. The shorter constructor passes no forcing key, so a forcing
 * request built with it carries none.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.AuthProviderCredential

/**
 * Maps an IdP account to the logged-in user: addMapping, or addMappingForcibly with the key from
 * a mapping conflict.
 */
class AuthRequest(
    userId: String,
    accessToken: String?,
    isForcing: Boolean,
    forcingMappingKey: String?,
    configuration: AuthProviderConfiguration,
    credential: AuthProviderCredential,
    serverApiVersion: String,
    appId: String
) : BaseRequest(if (isForcing) "addMappingForcibly" else "addMapping", accessToken, serverApiVersion, appId) {

    constructor(
        userId: String,
        accessToken: String?,
        isForcing: Boolean,
        configuration: AuthProviderConfiguration,
        credential: AuthProviderCredential,
        serverApiVersion: String,
        appId: String
    ) : this(userId, accessToken, isForcing, null, configuration, credential, serverApiVersion, appId)

    init {
        putParameter("userId", userId)
        forcingMappingKey?.let { putParameter("forcingMappingKey", it) }
        putIdPInfo(configuration, credential)
    }
}
