/*
 * Holds a static toggle for the core event bus and a login requester that sends identity-provider
 * and token logins over a GamebaseWebSocket. Each request method builds an ApiRequest from its
 * arguments plus the stored serverApiVersion and appId, sends it, and hands the reply to a
 * response handler. Both handlers follow the same order: parse the body into an AuthToken, then
 * check the transport exception, a null response, a missing token and a non-success response. Only
 * when all these checks pass do they report success. AuthLoginListener defines the two request
 * methods and the callback interfaces the handlers report to.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.socket.WebSocketConnection

/**
 * GamebaseCore의 static method를 wrapping하여 실제 객체로 method를 전달하는 클래스
 * 비지니스 로직은 포함하지 않는다.
 */
internal class SettingsStaticWrapper {
    companion object {
        /**
         * Both members read and write the event bus of the GamebaseCore singleton on every call;
         * no value is kept here.
         */
        @JvmStatic
        fun setEnabled(enabled: Boolean) {
            GamebaseCore.getInstance().eventBus.setEnabled(enabled)
        }

        @JvmStatic
        val isEnabled: Boolean
            get() = GamebaseCore.getInstance().eventBus.isEnabled()
    }

    /**
     * serverApiVersion and appId are fixed at construction and go into every request this instance
     * builds.
     */
    class AuthLoginRequester(
        private val gamebaseWebSocket: GamebaseWebSocket,
        private val serverApiVersion: String,
        private val appId: String,
    ) : AuthLoginListener {
        /**
         * Both arguments pass through Preconditions.checkNotNull before the request is built; the
         * callback is reached only through handleIdPLoginResponse.
         */
        override fun requestIdPLogin(
            authProviderConfiguration: AuthProviderConfiguration,
            authProviderCredential: AuthProviderCredential,
            callback: AuthLoginListener.IdPLoginCallback,
        ) {
            Logger.d("AuthLogin", "requestLoginWithIdPCredential()")

            Preconditions.checkNotNull(authProviderConfiguration, "authProviderConfiguration")
            Preconditions.checkNotNull(authProviderCredential, "authProviderCredential")

            val apiRequest: ApiRequest =
                IdPLoginRequest(authProviderConfiguration, authProviderCredential, serverApiVersion, appId)
            gamebaseWebSocket.request(
                apiRequest
            ) { socket: WebSocketConnection?, response: ApiResponse?, exception: GamebaseException? ->
                handleIdPLoginResponse(
                    callback,
                    socket,
                    response,
                    exception
                )
            }
        }

        /**
         * Builds the error for a reply that carried no parseable token, always with code 3999, and
         * logs a warning each time.
         */
        private fun authTokenParseError(): GamebaseException {
            Logger.w("AuthLogin", "authToken parsing failed")

            return GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.auth.login.AuthLogin",
                3999,
                "authToken parsing failed",
            )
        }

        /**
         * If fromJson throws, authToken is still null when onFailure runs. Because the token check
         * comes before isSuccess, a non-success response whose body yields no token is reported
         * with authTokenParseError, not with the error from GamebaseErrorFactory.
         */
        private fun handleIdPLoginResponse(
            callback: AuthLoginListener.IdPLoginCallback,
            socket: WebSocketConnection?,
            response: ApiResponse?,
            exception: GamebaseException?,
        ) {
            var authToken: AuthToken? = null

            // fromJson runs only when the response and its body are non-null; a null body leaves
            // authToken null and later yields the parse error.
            try {
                if (null != response) {
                    response.getResponseBody()?.let { authToken = ValueObject.fromJson(it, AuthToken::class.java) }
                }
            } catch (e: Exception) {
                Logger.w("AuthLogin", e.message)
                callback.onFailure(
                    authToken,
                    GamebaseError.newError(
                        "com.pridalio.android.gamebase.auth.login.AuthLogin",
                        3999,
                        e,
                    ),
                )
                return
            }

            // A transport exception takes precedence over the body: any token already parsed is
            // still handed to onFailure with it.
            exception?.let {
                callback.onFailure(authToken, exception)
                return
            }

            response ?: run {
                Logger.w("AuthLogin", "GamebaseException is null but response is null, too!")
                callback.onFailure(
                    authToken,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.auth.login.AuthLogin",
                        3999,
                        "GamebaseException is null but response is null, too!",
                    ),
                )
                return
            }

            authToken ?: run {
                callback.onFailure(authToken, authTokenParseError())
                return
            }

            // Reached only with a parsed token, which is passed along with the error built from
            // the response.
            if (!response.isSuccess()) {
                Logger.w("AuthLogin", "Request idpLogin failed (${response.getResponseBody()})")

                val errorHandled = GamebaseErrorFactory.fromResponse(response, "com.pridalio.android.gamebase.auth.login.AuthLogin", "idPLogin")
                callback.onFailure(authToken, errorHandled)
                return
            }

            Logger.d("AuthLogin", "Request idpLogin successful")
            callback.onSuccess(authToken ?: return)
        }

        /**
         * Unlike providerName and payloadAccessToken, the values userId, subCode and
         * additionalParameters may be null and are passed to TokenLoginRequest as received.
         */
        override fun requestTokenLogin(
            providerName: String,
            userId: String?,
            payloadAccessToken: String,
            subCode: String?,
            additionalParameters: Map<String, Any?>?,
            callback: AuthLoginListener.TokenLoginCallback,
        ) {
            Logger.d("AuthLogin", "requestTokenLogin()")

            Preconditions.checkNotEmpty(providerName, "providerName")
            Preconditions.checkNotEmpty(payloadAccessToken, "accessToken")

            val apiRequest: ApiRequest =
                TokenLoginRequest(
                    providerName,
                    userId,
                    payloadAccessToken,
                    subCode,
                    additionalParameters,
                    serverApiVersion,
                    appId,
                )
            gamebaseWebSocket.request(
                apiRequest
            ) { socket: WebSocketConnection?, response: ApiResponse?, exception: GamebaseException? ->
                handleTokenLoginResponse(
                    callback,
                    socket,
                    response,
                    exception
                )
            }
        }

        /**
         * Every failure reported through this helper sets shouldRetry to true and
         * shouldNotifyFailure to false. Only the non-success response path takes these flags from
         * the response.
         */
        private fun notifyCallback(
            callback: AuthLoginListener.TokenLoginCallback,
            authToken: AuthToken?,
            exception: GamebaseException,
        ) {
            callback.onFailure(authToken, exception, true, false)
        }

        /**
         * Same order of checks as handleIdPLoginResponse. The parse, null-response and
         * missing-token failures send a null token through notifyCallback, while a transport
         * exception keeps any parsed token.
         */
        private fun handleTokenLoginResponse(
            callback: AuthLoginListener.TokenLoginCallback,
            socket: WebSocketConnection?,
            response: ApiResponse?,
            exception: GamebaseException?,
        ) {
            var authToken: AuthToken? = null

            try {
                if (response != null) {
                    response.getResponseBody()?.let { authToken = ValueObject.fromJson(it, AuthToken::class.java) }
                }
            } catch (e: Exception) {
                Logger.w("AuthLogin", e.message)
                val exceptionHandled =
                    GamebaseError.newError(
                        "com.pridalio.android.gamebase.auth.login.AuthLogin",
                        3999,
                        e,
                    )

                notifyCallback(callback, null, exceptionHandled)
                return
            }

            exception?.let {
                notifyCallback(callback, authToken, exception)
                return
            }

            response ?: run {
                Logger.w("AuthLogin", "GamebaseException is null but response is null, too!")
                val exceptionHandled =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.auth.login.AuthLogin",
                        3999,
                        "GamebaseException is null but response is null, too!",
                    )

                // Only this handler reports the null-response case to reportInternalError, with
                // the operation named AuthLogin.loginWithGamebaseAccessToken.
                reportInternalError(
                    "AuthLogin.loginWithGamebaseAccessToken",
                    "GamebaseException is null but response is null, too!",
                    exceptionHandled,
                    null,
                )
                notifyCallback(callback, null, exceptionHandled)
                return
            }

            authToken ?: run {
                notifyCallback(callback, null, authTokenParseError())
                return
            }

            // Example: a parsed token with a non-success response calls onFailure with the token
            // and whatever shouldRetry and shouldNotifyFailure the response returns, instead of
            // the fixed true and false.
            if (!response.isSuccess()) {
                Logger.w("AuthLogin", "Request tokenLogin failed (${response.getResponseBody()})")

                val shouldRetry = response.shouldRetry()
                val shouldNotifyFailure = response.shouldNotifyFailure()
                val errorHandled = GamebaseErrorFactory.fromResponse(response, "com.pridalio.android.gamebase.auth.login.AuthLogin", "tokenLogin")
                callback.onFailure(authToken, errorHandled, shouldRetry, shouldNotifyFailure)
                return
            }

            Logger.d("AuthLogin", "Request tokenLogin successful")
            callback.onSuccess(authToken ?: return)
        }
    }

    class AuthLoginHelper

    /**
     * The two callbacks differ only in onFailure: TokenLoginCallback also carries shouldRetry and
     * shouldNotifyFailure, which IdPLoginCallback has no place for.
     */
    interface AuthLoginListener {
        fun requestIdPLogin(
            authProviderConfiguration: AuthProviderConfiguration,
            authProviderCredential: AuthProviderCredential,
            callback: IdPLoginCallback,
        )

        fun requestTokenLogin(
            providerName: String,
            userId: String?,
            payloadAccessToken: String,
            subCode: String?,
            additionalParameters: Map<String, Any?>?,
            callback: TokenLoginCallback,
        )

        interface IdPLoginCallback {
            fun onSuccess(authToken: AuthToken)

            fun onFailure(
                authToken: AuthToken?,
                exception: GamebaseException,
            )
        }

        interface TokenLoginCallback {
            fun onSuccess(authToken: AuthToken)

            fun onFailure(
                authToken: AuthToken?,
                exception: GamebaseException,
                shouldRetry: Boolean,
                shouldNotifyFailure: Boolean,
            )
        }
    }
}
