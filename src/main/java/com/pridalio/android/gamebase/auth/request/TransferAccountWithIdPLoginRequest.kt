package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.AuthProviderCredential

/**
 * Moves the account with the given transfer id and password to this device's guest account.
 */
class TransferAccountWithIdPLoginRequest(
    accountId: String?,
    accountPassword: String?,
    configuration: AuthProviderConfiguration,
    credential: AuthProviderCredential,
    serverApiVersion: String,
    appId: String
) : BaseRequest("transferAccountWithIdPLogin", null, serverApiVersion, appId) {
    init {
        putPayload("account", hashMapOf("id" to accountId, "password" to accountPassword))
        putIdPInfo(configuration, credential)
    }
}
