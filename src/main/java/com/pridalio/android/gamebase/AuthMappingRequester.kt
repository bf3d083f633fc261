/*
 * Sends account-mapping requests over the game's web socket and turns each reply into exactly one
 * callback. Every public method checks its arguments and builds a request object that also carries
 * the serverApiVersion and appId given at construction. It then hands the request to
 * mGamebaseWebSocket with a lambda that forwards the reply to a private response handler. The
 * handlers share one shape: parse the body into an AuthToken if possible, then choose onFailure or
 * onSuccess. They decide by checking the transport exception, the response, the parsed token and
 * the response's success flag, in that order. No mutable state is kept between calls.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.AuthMappingApi.AddMappingCallback
import com.pridalio.android.gamebase.AuthMappingApi.RemoveMappingCallback
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.AuthRequest
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.AuthProviderCredential
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.socket.WebSocketConnection
import com.pridalio.android.gamebase.GamebaseErrorFactory
import com.pridalio.android.gamebase.ApiRequest
import com.pridalio.android.gamebase.ApiResponse

/**
 * All three values are fixed for the life of the instance, and the version and app id are copied
 * into every request built below.
 */
internal class AuthMappingRequester(
    private val mGamebaseWebSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String
) : AuthMappingApi {
    /**
     * Used when a response arrived but its body did not yield an AuthToken. It logs a warning and
     * shares its domain string and error code with createNullResponseException, differing only in
     * the message.
     */
    private fun createAuthTokenParseException(): GamebaseException {
        val errorMessage = "authToken parsing failed."
        Logger.w("AuthMapping", errorMessage)
        return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.mapping.AuthMapping", 3999, errorMessage)
    }

    /**
     * Used when neither a response nor a transport exception came back; the handlers report this
     * case instead of dropping the callback.
     */
    private fun createNullResponseException(): GamebaseException {
        val errorMessage = "GamebaseException is null but response is null, too!"
        Logger.w("AuthMapping", errorMessage)
        return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.mapping.AuthMapping", 3999, errorMessage)
    }

    // 계정매핑 중계하는 콜백
    private fun onAddMappingResponse(
        callback: AddMappingCallback,
        requester: AuthMappingRequester,
        socket: WebSocketConnection?,
        response: ApiResponse?,
        gamebaseException: GamebaseException?
    ) {
        // Parsing runs before any branch, so even a failure can hand the caller whatever token the
        // body held. A null response or body leaves authToken null, and a parse error is only
        // logged at verbose level.
        var authToken: AuthToken? = null
        try {
            authToken = response?.getResponseBody()?.let {
                ValueObject.fromJson(it, AuthToken::class.java)
            }
        } catch (e: Exception) {
            Logger.v("AuthMapping", e.message)
        }

        // A transport exception takes precedence over the response: the caller gets it together
        // with the token parsed above, which may be null.
        if (gamebaseException != null) {
            callback.onFailure(authToken, gamebaseException)
            return
        }

        when {
            response == null -> callback.onFailure(null, requester.createNullResponseException())
            // Because this check comes before isSuccess, a body that is not an AuthToken is
            // reported as the parse error even when the server marked the response as failed.
            // Example: isSuccess false with an unparsable body yields onFailure(null, parse
            // exception), not the error GamebaseErrorFactory would build.
            authToken == null -> callback.onFailure(null, requester.createAuthTokenParseException())
            response.isSuccess() -> {
                Logger.d("AuthMapping", "Request addMapping successful")
                Logger.i("AuthMapping", "authToken: $authToken")
                callback.onSuccess(authToken)
            }
            else -> {
                Logger.v("AuthMapping", "Request addMapping failed (${response.getResponseBody()})")
                // On a server-side failure the parsed token still goes to the caller, with an
                // error built from the response and tagged with the addMapping name.
                callback.onFailure(
                    authToken,
                    GamebaseErrorFactory.fromResponse(response, "com.pridalio.android.gamebase.auth.mapping.AuthMapping", "addMapping")
                )
            }
        }
    }

    // 계정매핑 중계하는 콜백
    private fun onRemoveMappingResponse(
        callback: RemoveMappingCallback,
        requester: AuthMappingRequester,
        socket: WebSocketConnection?,
        response: ApiResponse?,
        gamebaseException: GamebaseException?
    ) {
        // Follows the same parse-then-branch sequence as onAddMappingResponse, but results go to a
        // RemoveMappingCallback and server errors are tagged removeMapping.
        var authToken: AuthToken? = null
        try {
            authToken = response?.getResponseBody()?.let {
                ValueObject.fromJson(it, AuthToken::class.java)
            }
        } catch (e: Exception) {
            Logger.v("AuthMapping", e.message)
        }

        if (gamebaseException != null) {
            callback.onFailure(authToken, gamebaseException)
            return
        }

        when {
            response == null -> callback.onFailure(null, requester.createNullResponseException())
            authToken == null -> callback.onFailure(null, requester.createAuthTokenParseException())
            response.isSuccess() -> {
                Logger.d("AuthMapping", "Request removeMapping successful")
                Logger.i("AuthMapping", "authToken: $authToken")
                callback.onSuccess(authToken)
            }
            else -> {
                Logger.v("AuthMapping", "Request removeMapping failed (${response.getResponseBody()})")
                callback.onFailure(
                    authToken,
                    GamebaseErrorFactory.fromResponse(response, "com.pridalio.android.gamebase.auth.mapping.AuthMapping", "removeMapping")
                )
            }
        }
    }

    // 계정매핑 중계하는 콜백 (강제매핑)
    private fun onForcedAddMappingResponse(
        callback: AddMappingCallback,
        requester: AuthMappingRequester,
        socket: WebSocketConnection?,
        response: ApiResponse?,
        gamebaseException: GamebaseException?
    ) {
        // Handles replies to addMappingForcibly with the same sequence as onAddMappingResponse,
        // including its log text and the addMapping tag on server errors.
        var authToken: AuthToken? = null
        try {
            authToken = response?.getResponseBody()?.let {
                ValueObject.fromJson(it, AuthToken::class.java)
            }
        } catch (e: Exception) {
            Logger.v("AuthMapping", e.message)
        }

        if (gamebaseException != null) {
            callback.onFailure(authToken, gamebaseException)
            return
        }

        when {
            response == null -> callback.onFailure(null, requester.createNullResponseException())
            authToken == null -> callback.onFailure(null, requester.createAuthTokenParseException())
            response.isSuccess() -> {
                Logger.d("AuthMapping", "Request addMapping successful")
                Logger.i("AuthMapping", "authToken: $authToken")
                callback.onSuccess(authToken)
            }
            else -> {
                Logger.v("AuthMapping", "Request addMapping failed (${response.getResponseBody()})")
                callback.onFailure(authToken, GamebaseErrorFactory.fromResponse(response, "com.pridalio.android.gamebase.auth.mapping.AuthMapping", "addMapping"))
            }
        }
    }

    // 계정매핑 중계하는 콜백 (강제매핑)
    private fun onForcingAddMappingResponse(
        callback: AddMappingCallback,
        requester: AuthMappingRequester,
        socket: WebSocketConnection?,
        response: ApiResponse?,
        gamebaseException: GamebaseException?
    ) {
        var authToken: AuthToken? = null
        try {
            // Here only a null response skips parsing. The value from getResponseBody is handed to
            // fromJson directly, and anything it throws is caught below.
            authToken = response?.let {
                ValueObject.fromJson(it.getResponseBody(), AuthToken::class.java)
            }
        } catch (e: Exception) {
            Logger.v("AuthMapping", e.message)
        }

        when {
            // The transport exception is checked inside the when rather than by an early return,
            // with the same priority and outcome as in the other handlers.
            gamebaseException != null -> callback.onFailure(authToken, gamebaseException)
            response == null -> callback.onFailure(null, requester.createNullResponseException())
            authToken == null -> callback.onFailure(null, requester.createAuthTokenParseException())
            response.isSuccess() -> {
                Logger.d("AuthMapping", "Request addMappingForcibly successful")
                Logger.i("AuthMapping", "authToken: $authToken")
                callback.onSuccess(authToken)
            }
            else -> {
                Logger.v("AuthMapping", "Request addMappingForcibly failed (${response.getResponseBody()})")
                callback.onFailure(
                    authToken,
                    GamebaseErrorFactory.fromResponse(response, "com.pridalio.android.gamebase.auth.mapping.AuthMapping", "addMapping")
                )
            }
        }
    }

    override fun addMappingForcibly(
        userId: String,
        accessToken: String,
        forcingMappingKey: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: AddMappingCallback
    ) {
        Logger.d("AuthMapping", "requestAddMapping forcibly()")

        // Only userId and forcingMappingKey are checked here; accessToken is sent as given.
        Preconditions.checkNotEmpty(userId, "userId")
        Preconditions.checkNotEmpty(forcingMappingKey, "forcingMappingKey")

        // Builds the same AuthRequest as addMapping, but passes true and the forcing key where
        // addMapping passes false and no key.
        val request = AuthRequest(
                userId,
                accessToken,
                true,
                forcingMappingKey,
                authProviderConfiguration,
                authProviderCredential,
            serverApiVersion, appId
        )

        // The lambda's three arguments are the connection, the response and the exception. They
        // are passed through together with this requester so the handler can build its fallback
        // exceptions.
        mGamebaseWebSocket.request(request) { req, resp, t -> onForcedAddMappingResponse(callback, this, req, resp, t) }
    }

    override fun addMappingWithTicket(
        userId: String,
        currentUserAccessToken: String,
        forcingMappingTicket: ForcingMappingTicket,
        callback: AddMappingCallback
    ) {
        Logger.d("AuthMapping", "requestAddMapping forcibly()")

        // Every field the ticket contributes is checked, including its access token, which is
        // reported under the name mappedUserAccessToken.
        Preconditions.checkNotEmpty(userId, "userId")
        Preconditions.checkNotEmpty(currentUserAccessToken, "currentUserAccessToken")
        Preconditions.checkNotEmpty(forcingMappingTicket.forcingMappingKey, "forcingMappingKey")
        Preconditions.checkNotEmpty(forcingMappingTicket.idPCode, "idPCode")
        Preconditions.checkNotEmpty(forcingMappingTicket.accessToken, "mappedUserAccessToken")

        // The ticket is passed whole, so the current user's token travels separately from the
        // mapped user's token held inside the ticket.
        val request = PurchaseApi.AddMappingForciblyRequest(
                userId,
                currentUserAccessToken,
                forcingMappingTicket,
            serverApiVersion, appId
        )
        // Replies go to onForcingAddMappingResponse, not to the handler that addMappingForcibly
        // uses.
        mGamebaseWebSocket.request(request) { req, resp, t -> onForcingAddMappingResponse(callback, this, req, resp, t) }
    }

    override fun addMapping(
        userId: String,
        accessToken: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: AddMappingCallback
    ) {
        Logger.d("AuthMapping", "requestAddMapping()")

        // As in the forced variant, accessToken is not checked; the provider configuration and
        // credential are checked for null.
        Preconditions.checkNotEmpty(userId, "userId")
        Preconditions.checkNotNull(authProviderConfiguration, "providerConfiguration")
        Preconditions.checkNotNull(authProviderCredential, "providerCredential")

        val request = AuthRequest(
                userId,
                accessToken,
                false,
            authProviderConfiguration,
            authProviderCredential, serverApiVersion, appId)

        mGamebaseWebSocket.request(request) {  req, resp, t -> onAddMappingResponse(callback, this, req, resp, t) }
    }

    override fun removeMapping(
        providerName: String,
        userId: String,
        accessToken: String,
        callback: RemoveMappingCallback
    ) {
        Logger.d("AuthMapping", "requestRemoveMapping()")

        // All three arguments must be non-empty; unlike addMapping and addMappingForcibly,
        // accessToken is checked here too.
        Preconditions.checkNotEmpty(providerName, "providerName")
        Preconditions.checkNotEmpty(userId, "userId")
        Preconditions.checkNotEmpty(accessToken, "accessToken")

        val request = PurchaseApi.RemoveMappingRequest(
            providerName,
            userId,
            accessToken,
            serverApiVersion,
            appId
        )

        // Replies are handled by onRemoveMappingResponse, whose callback requires a non-null
        // exception on failure.
        mGamebaseWebSocket.request(request) { req, resp, t -> onRemoveMappingResponse(callback, this, req, resp, t) }
    }
}
