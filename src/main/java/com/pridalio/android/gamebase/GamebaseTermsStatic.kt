/*
 * Exposes the terms operations as static entry points and defines the account-transfer service,
 * which talks to the server over the Gamebase web socket. Terms calls pass through TermsWrapper.
 * It first checks that GamebaseCore reports itself initialized, then caches any supplied activity
 * on GamebaseCore, then hands GamebaseCore's terms object to TermsCore. Account transfer is
 * described by TransferAccountService and carried out by TransferAccountImpl, which builds a
 * request, sends it through the socket and routes the reply to one result handler per operation.
 * Renewal checks the password against AccountPasswordPattern before anything is sent.
 */
package com.pridalio.android.gamebase

import android.app.Activity

import com.pridalio.android.gamebase.ApiRequest
import com.pridalio.android.gamebase.ApiResponse
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.AuthProviderCredential
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.socket.WebSocketConnection
import com.pridalio.android.gamebase.GamebaseErrorFactory
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration
import com.pridalio.android.gamebase.termscore.TermsCore

import java.util.regex.Pattern

import kotlin.jvm.JvmStatic

/**
 * Each public entry point delegates: three go through TermsWrapper, which adds the initialization
 * guard, and isShowingTermsView goes straight to TermsCore.
 */
internal object GamebaseTermsStatic {

    /**
     * Holds the TermsWrapper singleton so the entry points below share its initialization check
     * and error reporting.
     */
    private val wrapper = TermsWrapper

    /**
     * Forwards to TermsWrapper.queryTerms. The callback receives either the query result or an
     * initialization error.
     */
    @JvmStatic
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    fun queryTerms(activity: Activity?, callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        wrapper.queryTerms(activity, callback)
    }

    @JvmStatic
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    fun showTerms(
        activity: Activity?,
        configuration: GamebaseTermsConfiguration?,
        callback: GamebaseDataCallback<GamebaseDataContainer>?
    ) {
        wrapper.showTerms(activity, configuration, callback)
    }

    @JvmStatic
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    fun updateTerms(activity: Activity?, configuration: GamebaseUpdateTermsConfiguration?, callback: GamebaseCallback?) {
        wrapper.updateTerms(activity, configuration, callback)
    }

    /**
     * No initialization guard sits on this path. The answer comes from TermsCore reading
     * GamebaseCore's current terms object.
     */
    @JvmStatic
    fun isAgreedToTerms(): Boolean {
        return wrapper.isAgreedToTerms()
    }

    /**
     * Skips the wrapper, so this reads TermsCore directly even before initialization has
     * completed.
     */
    @JvmStatic
    fun isShowingTermsView(): Boolean {
        return TermsCore.isShowingTermsView(GamebaseCore.getInstance().terms)
    }

    /**
     * Implements the shared pattern for the terms calls. Guard on initialization, then remember
     * the activity, then delegate to TermsCore with GamebaseCore's terms instance. The order
     * matters because TermsCore is only reached once GamebaseCore is initialized.
     */
    object TermsWrapper {
        const val TAG = "GamebaseCoreTermsStaticWrapper"
        /**
         * Error domain attached to the initialization errors built below. All three guarded calls
         * use code 1 with this domain.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCoreTermsStaticWrapper"
        private const val INITIALIZE_ERROR_MSG = "Gamebase is not initialized. Please initialize Gamebase first."

        /**
         * Has no body. Calling it sets nothing up, and the terms calls do not depend on it.
         */
        @JvmStatic
        fun initialize() {
            // Do nothing.
        }

        /**
         * If GamebaseCore is not initialized, the callback gets a null result plus an error, and
         * TermsCore is never called. With a null callback the call just logs and returns.
         */
        @JvmStatic
        @GamebaseCore.NeedActivityCache
        @GamebaseCore.NotInitialized
        fun queryTerms(activity: Activity?, callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
            if (GamebaseCore.getInstance().isInitialized().not()) {
                Logger.w(TAG, INITIALIZE_ERROR_MSG)
                callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, INITIALIZE_ERROR_MSG))
                return
            }
            // The activity is cached on GamebaseCore only when one is supplied. A null activity
            // keeps whatever GamebaseCore already holds.
            activity?.let { GamebaseCore.getInstance().setActivity(it) }

            TermsCore.queryTerms(GamebaseCore.getInstance().terms, callback)
        }

        /**
         * Follows the same guard-cache-delegate order as queryTerms. Unlike queryTerms, it also
         * passes the activity itself on to TermsCore, which may be null here.
         */
        @JvmStatic
        @GamebaseCore.NeedActivityCache
        @GamebaseCore.NotInitialized
        fun showTerms(
            activity: Activity?,
            configuration: GamebaseTermsConfiguration?,
            callback: GamebaseDataCallback<GamebaseDataContainer>?
        ) {
            if (GamebaseCore.getInstance().isInitialized().not()) {
                Logger.w(TAG, INITIALIZE_ERROR_MSG)
                callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, INITIALIZE_ERROR_MSG))
                return
            }
            activity?.let { GamebaseCore.getInstance().setActivity(it) }

            TermsCore.showTerms(GamebaseCore.getInstance().terms, activity, configuration, callback)
        }

        /**
         * Uses the same guard as the other terms calls. Because GamebaseCallback reports only an
         * error, the failure path below passes just the error and no data.
         */
        @JvmStatic
        @GamebaseCore.NeedActivityCache
        @GamebaseCore.NotInitialized
        fun updateTerms(activity: Activity?, configuration: GamebaseUpdateTermsConfiguration?, callback: GamebaseCallback?) {
            if (GamebaseCore.getInstance().isInitialized().not()) {
                Logger.w(TAG, INITIALIZE_ERROR_MSG)
                callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, INITIALIZE_ERROR_MSG))
                return
            }
            activity?.let { GamebaseCore.getInstance().setActivity(it) }

            TermsCore.updateTerms(GamebaseCore.getInstance().terms, configuration, callback)
        }

        /**
         * Has no initialization check, unlike the three guarded calls above, so it returns
         * whatever TermsCore reports for the current terms object.
         */
        fun isAgreedToTerms(): Boolean {
            return TermsCore.isAgreedToTerms(GamebaseCore.getInstance().terms)
        }
    }

    /**
     * interface to define TransferAccountService
     */
    internal interface TransferAccountService {

        /**
         * Requests an issuance to account transfer.
         *
         * @param callback requests a callback for the call result.
         * @param userId user identifier
         * @param accessToken ACCESS token
         */
        fun issueTransferAccount(
            userId: String,
            accessToken: String?,
            callback: IssueTransferAccountCallback
        )

        /**
         * Queries the account transfer.
         *
         * @param callback requests a callback for the call result.
         * @param userId user identifier
         * @param accessToken ACCESS token
         */
        fun queryTransferAccount(
            userId: String,
            accessToken: String?,
            callback: QueryTransferAccountCallback
        )

        /**
         * Renews the transfer credentials for a user, as described by the configuration. The
         * implementation may reject the configuration locally before any request is made.
         */
        fun renewTransferAccount(
            userId: String,
            accessToken: String?,
            configuration: TransferAccountRenewConfiguration,
            callback: RenewTransferAccountCallback
        )

        /**
         * Logs in with an identity provider using an existing transfer account id and password. On
         * success it yields an AuthToken rather than transfer info.
         */
        fun requestTransferAccountWithIdpLogin(
            accountId: String?,
            accountPassword: String?,
            configuration: AuthProviderConfiguration,
            credential: AuthProviderCredential,
            callback: IdpLoginTransferCallback
        )

        interface IssueTransferAccountCallback {
            /**
             * Gets the Account Transfer data from the associated request.
             *
             * @param transferAccountInfo Account Transfer data
             */
            fun onSuccess(transferAccountInfo: TransferAccountInfo)

            /**
             * Handles the error that occurred while issuing an account transfer.
             *
             * @param transferAccountInfo Account Tranfer Data, it may be null
             * @param gamebaseException an error that occurred in the associated request
             */
            fun onFailure(transferAccountInfo: TransferAccountInfo?, gamebaseException: GamebaseException)
        }

        interface QueryTransferAccountCallback {
            /**
             * Gets the Account Transfer data from the associated request.
             *
             * @param transferAccountInfo Account Transfer data
             */
            fun onSuccess(transferAccountInfo: TransferAccountInfo)

            /**
             * Handles the error that occurred while querying an account transfer.
             *
             * @param transferAccountInfo Account Tranfer Data, it may be null
             * @param gamebaseException an error that occurred in the associated request
             */
            fun onFailure(transferAccountInfo: TransferAccountInfo?, gamebaseException: GamebaseException)
        }

        interface RenewTransferAccountCallback {
            /**
             * Gets the Account Transfer data from the associated request.
             *
             * @param transferAccountInfo Account Transfer data
             */
            fun onSuccess(transferAccountInfo: TransferAccountInfo)

            /**
             * Handles the error that occurred while renewing an account transfer.
             *
             * @param transferAccountInfo Account Tranfer Data, it may be null
             * @param gamebaseException an error that occurred in the associated request
             */
            fun onFailure(transferAccountInfo: TransferAccountInfo?, gamebaseException: GamebaseException)
        }

        /**
         * Unlike the other three callbacks, success carries an AuthToken. In the shown
         * implementation, failure always passes null for it.
         */
        interface IdpLoginTransferCallback {
            /**
             * Gets the auth token from the associated request.
             *
             * @param authToken auth token
             */
            fun onSuccess(authToken: AuthToken)

            /**
             * Handles the error that occurred while transferring an account with IdP login.
             *
             * @param authToken auth token, it may be null
             * @param gamebaseException an error that occurred in the associated request
             */
            fun onFailure(authToken: AuthToken?, gamebaseException: GamebaseException)
        }
    }

    /**
     * ACCOUNT transfer
     */
    internal class TransferAccountImpl(
        private val mGamebaseWebSocket: GamebaseWebSocket,
        private val serverApiVersion: String,
        private val appId: String
    ) : TransferAccountService {
        /**
         * TAG prefixes every log line from this class. DOMAIN is attached to every error this
         * class creates.
         */
        companion object {
            /** tag  */
            const val TAG = "AuthTransfer"

            /** error domain */
            const val DOMAIN = "com.pridalio.android.gamebase.auth.transfer.AuthTransfer"
        }

        /**
         * Sends the issue request through the shared web socket. The reply, whether exception,
         * response or neither, is handled in handleIssueResult.
         */
        override fun issueTransferAccount(
            userId: String, accessToken: String?, callback: TransferAccountService.IssueTransferAccountCallback
        ) {
            Logger.d(TAG, "issueTransferAccount()")
            // The server API version and app id given to the constructor travel with every request
            // this class builds.
            val request = PurchaseApi.IssueTransferAccountRequest(userId, accessToken, serverApiVersion, appId)
            mGamebaseWebSocket.request(request) { socket, response, exception ->
                handleIssueResult(callback, this, socket, response, exception)
            }
        }

        /**
         * Passes the account id, password, provider configuration and credential through to the
         * request unchanged. Nothing is validated here, unlike renewal.
         */
        override fun requestTransferAccountWithIdpLogin(
            accountId: String?,
            accountPassword: String?,
            configuration: AuthProviderConfiguration,
            credential: AuthProviderCredential,
            callback: TransferAccountService.IdpLoginTransferCallback
        ) {
            Logger.d(TAG, "requestTransferAccountWithIdpLogin()")
            val request = TransferAccountWithIdPLoginRequest(
                accountId,
                accountPassword,
                configuration,
                credential,
                serverApiVersion,
                appId
            )
            mGamebaseWebSocket.request(request) { socket, response, exception ->
                handleIdpLoginResult(callback, this, socket, response, exception)
            }
        }

        /**
         * Mirrors issueTransferAccount but sends the get request. Replies go to handleQueryResult,
         * which parses the same TransferAccountInfo type.
         */
        override fun queryTransferAccount(
            userId: String, accessToken: String?, callback: TransferAccountService.QueryTransferAccountCallback
        ) {
            Logger.d(TAG, "queryTransferAccount()")
            val request = PurchaseApi.GetTransferAccountRequest(userId, accessToken, serverApiVersion, appId)
            mGamebaseWebSocket.request(request) { socket, response, exception ->
                handleQueryResult(callback, this, socket, response, exception)
            }
        }

        /**
         * Validates the configuration first and only then builds and sends the request. An invalid
         * configuration produces a local failure with code 3 and null info, and nothing is sent.
         */
        override fun renewTransferAccount(
            userId: String,
            accessToken: String?,
            configuration: TransferAccountRenewConfiguration,
            callback: TransferAccountService.RenewTransferAccountCallback
        ) {
            // Values are read from the configuration up front and then copied into the request
            // unchanged.
            val renewalModeType: RenewalModeType = configuration.getRenewalModeType()
            val renewalTargetType: RenewalTargetType = configuration.getRenewalTargetType()
            val accountId: String? = configuration.getAccountId()
            val accountPassword: String? = configuration.getAccountPassword()

            Logger.d(TAG, "renewTransferAccount()")

            // isRenewConfigValid decides whether any network call happens at all. A false result
            // ends the call here with exactly one onFailure.
            if (isRenewConfigValid(configuration).not()) {
                callback.onFailure(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        3,
                        "The Account Password should be alphabet or number or one of the !@#$%^&*()_+-=."
                    )
                )
                return
            }

            // Carries both the renewal mode and target type to the server together with the
            // optional id and password.
            val request = PurchaseApi.RenewTransferAccountRequest(
                userId, accessToken, renewalModeType, renewalTargetType, accountId, accountPassword,
                serverApiVersion, appId
            )
            mGamebaseWebSocket.request(request) { socket, response, exception ->
                handleRenewResult(callback, this, socket, response, exception)
            }
        }

        /**
         * A null password is accepted only in AUTO mode. For example, AUTO with a null password
         * gives true. Any other mode with a null password gives false, because
         * matchesPasswordPattern rejects null. A non-null password is always checked against the
         * pattern, even in AUTO mode.
         */
        fun isRenewConfigValid(config: TransferAccountRenewConfiguration): Boolean {
            // Enum constants are singletons, so the identity comparison with === holds exactly
            // when the mode is AUTO.
            if (config.accountPassword == null && RenewalModeType.AUTO === config.renewalModeType) {
                return true
            }

            return matchesPasswordPattern(config.accountPassword)
        }

        /**
         * Returns false for null. Otherwise matches() requires the whole string to fit the
         * character class, so "abc12!" passes and "ab cd" fails on the space. Because the pattern
         * ends in *, an empty string also passes.
         */
        fun matchesPasswordPattern(password: String?): Boolean {
            val pattern: Pattern = Pattern.compile(AccountPasswordPattern.PATTERN)
            return if (password == null) {
                false
            } else pattern.matcher(password).matches()
        }

        /**
         * Builds error code 3999 for a reply that has neither an exception nor a response. The
         * issue, query, renew and IdP-login handlers all share it.
         */
        private fun createMissingResponseError(): GamebaseException {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "response null")
        }

        /**
         * Checks run in a fixed order: transport exception, then missing response, then
         * unsuccessful response, then JSON parsing. Each failure branch returns immediately with
         * null info. If parsing succeeds, onSuccess runs inside the try, so an exception thrown
         * from the callback's own onSuccess is also caught and reported through onFailure.
         */
        private fun handleIssueResult(
            callback: TransferAccountService.IssueTransferAccountCallback,
            impl: TransferAccountImpl,
            socket: WebSocketConnection?,
            response: ApiResponse?,
            exception: GamebaseException?
        ) {
            // A transport-level exception is passed to the caller as it is, without wrapping it in
            // this class's DOMAIN.
            if (exception != null) {
                Logger.d(TAG, "issueTransferAccount failed($exception).")
                callback.onFailure(null, exception)
                return
            }

            // Reached only when no exception was given. The error is built through impl, the
            // instance that sent the request.
            if (response == null) {
                Logger.d(TAG, "issueTransferAccount failed. response is null")
                callback.onFailure(null, impl.createMissingResponseError())
                return
            }

            // GamebaseErrorFactory turns the server's failure response into an exception. The
            // string argument is the operation name it records, which here is
            // "issueTransferAccount".
            if (response.isSuccess() == false) {
                Logger.v(TAG, "Request issueTransferAccount failed (${response.getResponseBody()})")
                val result = GamebaseErrorFactory.fromResponse(response, DOMAIN, "issueTransferAccount")
                callback.onFailure(null, result)
                return
            }

            // A parse failure is wrapped as code 4 in DOMAIN, keeping the original exception as
            // the cause.
            try {
                val transferAccountInfo = ValueObject.fromJson(
                    response.getResponseBody(),
                    TransferAccountInfo::class.java
                )
                callback.onSuccess(transferAccountInfo)
            } catch (e: Exception) {
                Logger.e(TAG, "An exception occur when try to issueTransferAccount : ${e.message}")
                callback.onFailure(null, GamebaseError.newError(DOMAIN, 4, e))
            }
        }

        /**
         * Follows the same check order and error codes as handleIssueResult. The factory receives
         * "getTransferAccount" as the operation name.
         */
        private fun handleQueryResult(
            callback: TransferAccountService.QueryTransferAccountCallback,
            impl: TransferAccountImpl,
            socket: WebSocketConnection?,
            response: ApiResponse?,
            exception: GamebaseException?
        ) {
            if (exception != null) {
                Logger.d(TAG, "queryTransferAccount failed($exception).")
                callback.onFailure(null, exception)
                return
            }

            if (response == null) {
                Logger.d(TAG, "queryTransferAccount failed. response is null")
                callback.onFailure(null, impl.createMissingResponseError())
                return
            }

            if (response.isSuccess() == false) {
                Logger.v(TAG, "Request queryTransferAccount failed (${response.getResponseBody()})")
                val result = GamebaseErrorFactory.fromResponse(response, DOMAIN, "getTransferAccount")
                callback.onFailure(null, result)
                return
            }

            try {
                val transferAccountInfo = ValueObject.fromJson(
                    response.getResponseBody(),
                    TransferAccountInfo::class.java
                )
                callback.onSuccess(transferAccountInfo)
            } catch (e: Exception) {
                Logger.e(TAG, "An exception occur when try to askTransferAccount : ${e.message}")
                callback.onFailure(null, GamebaseError.newError(DOMAIN, 4, e))
            }
        }

        /**
         * Follows the same check order as handleIssueResult. This only runs for configurations
         * that already passed isRenewConfigValid, since invalid ones return before any request is
         * sent.
         */
        private fun handleRenewResult(
            callback: TransferAccountService.RenewTransferAccountCallback,
            impl: TransferAccountImpl,
            socket: WebSocketConnection?,
            response: ApiResponse?,
            exception: GamebaseException?
        ) {
            if (exception != null) {
                Logger.d(TAG, "renewTransferAccount failed($exception).")
                callback.onFailure(null, exception)
                return
            }

            if (response == null) {
                Logger.d(TAG, "renewTransferAccount failed. response is null")
                callback.onFailure(null, impl.createMissingResponseError())
                return
            }

            if (response.isSuccess() == false) {
                Logger.v(TAG, "renewTransferAccount failed.(${response.getResponseBody()}).")
                val result = GamebaseErrorFactory.fromResponse(response, DOMAIN, "renewTransferAccount")
                callback.onFailure(null, result)
                return
            }

            try {
                val transferAccountInfo = ValueObject.fromJson(
                    response.getResponseBody(),
                    TransferAccountInfo::class.java
                )
                callback.onSuccess(transferAccountInfo)
            } catch (e: Exception) {
                Logger.e(TAG, "An exception occurred from renewTransferAccount : ${e.message}")
                callback.onFailure(null, GamebaseError.newError(DOMAIN, 4, e))
            }
        }

        /**
         * Follows the same check order and error codes as the other handlers, but a successful
         * body is parsed as an AuthToken instead of TransferAccountInfo.
         */
        private fun handleIdpLoginResult(
            callback: TransferAccountService.IdpLoginTransferCallback,
            impl: TransferAccountImpl,
            socket: WebSocketConnection?,
            response: ApiResponse?,
            exception: GamebaseException?
        ) {
            if (exception != null) {
                Logger.d(TAG, "requestTransferAccountWithIdpLogin failed($exception).")
                callback.onFailure(null, exception)
                return
            }

            if (response == null) {
                Logger.d(TAG, "requestTransferAccountWithIdpLogin failed. response is null")
                callback.onFailure(null, impl.createMissingResponseError())
                return
            }

            if (response.isSuccess() == false) {
                Logger.v(TAG, "requestTransferAccountWithIdpLogin failed.(${response.getResponseBody()}).")
                val result = GamebaseErrorFactory.fromResponse(response, DOMAIN, "transferAccountWithIdPLogin")
                callback.onFailure(null, result)
                return
            }

            try {
                // The response body is expected to be AuthToken JSON. A mismatch throws and
                // becomes failure code 4 with a null token.
                val authToken = ValueObject.fromJson(
                    response.getResponseBody(),
                    AuthToken::class.java
                )
                callback.onSuccess(authToken)
            } catch (e: Exception) {
                Logger.e(TAG, "An exception occurred from requestTransferAccountWithIdpLogin : ${e.message}")
                callback.onFailure(null, GamebaseError.newError(DOMAIN, 4, e))
            }
        }
    }

    /**
     * Holds the regex source used by matchesPasswordPattern. It is compiled fresh on every check.
     */
    object AccountPasswordPattern {
        /**
         * The class allows ASCII letters, digits and the listed symbols. Inside the Kotlin string,
         * the doubled backslash escapes the hyphen, so it is a literal character and not a range.
         */
        const val PATTERN = "[a-zA-Z0-9!@#$%^&*()_+\\-=~]*"
    }
}
