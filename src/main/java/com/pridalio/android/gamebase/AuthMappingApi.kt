/*
 * Declares operations that add a mapping for a user (plainly, forcibly with a key, or with a
 * ticket) and remove one by provider name. Each operation reports its result through a callback
 * rather than a return value.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.AuthProviderCredential
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * The target interface that Mapping supports to the user
 */
interface AuthMappingApi {
    interface AddMappingCallback {
        fun onSuccess(authToken: AuthToken)
        /**
         * Both arguments are nullable, so a failure may arrive without a token, without an
         * exception, or without both.
         */
        fun onFailure(authToken: AuthToken?, exception: GamebaseException?)
    }

    interface RemoveMappingCallback {
        fun onSuccess(authToken: AuthToken)
        /**
         * Unlike AddMappingCallback, a removal failure must carry a non-null exception.
         */
        fun onFailure(authToken: AuthToken?, exception: GamebaseException)
    }

    fun addMapping(
        userId: String,
        accessToken: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: AddMappingCallback
    )

    fun addMappingWithTicket(
        userId: String,
        currentUserAccessToken: String,
        forcingMappingTicket: ForcingMappingTicket,
        callback: AddMappingCallback
    )

    fun addMappingForcibly(
        userId: String,
        accessToken: String,
        forcingMappingKey: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: AddMappingCallback
    )

    fun removeMapping(
        providerName: String,
        userId: String,
        accessToken: String,
        callback: RemoveMappingCallback
    )
}
