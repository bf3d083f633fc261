/*
 * Builds the "idPLogin" gateway request, sent without an access token and carrying only the IdP
 * info from the configuration and credential.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.AuthProviderCredential

class IdPLoginRequest(
    configuration: AuthProviderConfiguration,
    credential: AuthProviderCredential,
    serverApiVersion: String,
    appId: String
) : BaseRequest("idPLogin", null, serverApiVersion, appId) {
    init {
        putIdPInfo(configuration, credential)
    }
}
