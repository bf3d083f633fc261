/*
 * Keeps the authentication session in one process-wide instance and runs the login, logout,
 * account mapping, withdrawal and transfer flows against it. initialize must succeed before the
 * flows that use the provider manager or the requesters. It builds the provider manager and the
 * socket-backed requesters, and restores the last provider and third IdP code from preferences. A
 * typical flow checks the login state and the in-progress flag, then marks the flag. It then gets
 * an IdP credential from the provider manager, sends it through a requester, saves the returned
 * AuthToken and provider data, and notifies the AuthTokenCallback listeners. Caller callbacks are
 * wrapped, so that each result clears the in-progress flag and records the exception that banInfo
 * reads.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.auth.AuthProviderManager
import com.pridalio.android.gamebase.auth.ban.BanPopup
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.logout.LogoutRequester
import com.pridalio.android.gamebase.auth.logout.Logoutable
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.auth.withdrawal.TemporaryWithdrawable
import com.pridalio.android.gamebase.auth.withdrawal.Withdrawable
import com.pridalio.android.gamebase.auth.withdrawal.WithdrawalRequester
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.AuthProviderCredential
import com.pridalio.android.gamebase.ContactStaticWrapper.AuthTokenCallback
import com.pridalio.android.gamebase.ContactStaticWrapper.ContactCallbackBase
import com.pridalio.android.gamebase.GamebaseTermsStatic.TransferAccountImpl
import com.pridalio.android.gamebase.GamebaseTermsStatic.TransferAccountService
import com.pridalio.android.gamebase.SettingsStaticWrapper.AuthLoginListener
import com.pridalio.android.gamebase.SettingsStaticWrapper.AuthLoginRequester
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.loading.LoadingIndicator
import com.pridalio.android.gamebase.LogPolicyBase
import com.pridalio.android.gamebase.utils.StringUtil
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONException

/**
 * The constructor is private, so getInstance is the only source of an instance.
 * onLaunchingInfoUpdate overrides the LogPolicyBase hook and forwards launching updates to the
 * provider manager.
 */
internal class GamebaseAuthImpl private constructor() : LogPolicyBase() {

    /**
     * Copied from initialize. When false, a code 7 failure goes straight to the callback, and no
     * ban popup is shown.
     */
    private var showBanDialog: Boolean = false

    /**
     * Guards against overlapping auth flows. It is read and written only through the synchronized
     * accessors below, and every wrapped callback clears it.
     */
    private var authInProgress: Boolean = false

    /**
     * This field and the requesters below are assigned only by initialize. As lateinit fields,
     * reading them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var loginRequester: AuthLoginListener

    private lateinit var loadingController: LoadingIndicator

    /**
     * In-memory copy of the preference under PREF_LAST_LOGGED_IN_PROVIDER_KEY.
     * setLastLoggedInProvider writes both together, and initialize reloads it.
     */
    private var lastLoggedInProvider: String? = null

    /**
     * Mirrors the preference under PREF_LAST_LOGGED_IN_THIRD_IDP_CODE_KEY. At initialize it is
     * restored only if it still matches a configured provider key.
     */
    private var lastThirdIdPCode: String? = null

    private lateinit var logoutRequester: Logoutable

    private lateinit var mappingRequester: AuthMappingApi

    private lateinit var transferAccountRequester: TransferAccountService

    /**
     * withdrawRequester and temporaryWithdrawRequester hold the same WithdrawalRequester, seen
     * through two interfaces.
     */
    private lateinit var withdrawRequester: Withdrawable

    private lateinit var temporaryWithdrawRequester: TemporaryWithdrawable

    /**
     * Null until initialize. The public getters check for null and return null, while the flows
     * dereference it with !! and so need initialize first.
     */
    private var authProviderManager: AuthProviderManager? = null

    /**
     * Created with the instance, so onActivityResult can forward results to it even before
     * initialize.
     */
    private var banDialogHandler: BanPopup? = BanPopup()

    /**
     * The current session. A logged-out session is an empty AuthToken, not null, so login state is
     * judged by the user id inside it.
     */
    private var authToken: AuthToken? = null

    /**
     * Set by every wrapped callback, including to null on success. banInfo is derived from it.
     */
    private var lastAuthException: GamebaseException? = null

    /**
     * A copy-on-write set. notifyLoginListeners iterates over a snapshot, so a listener may add or
     * remove listeners during a notification, and adding the same listener twice keeps one entry.
     */
    private var authListeners: MutableSet<ContactCallbackBase> = CopyOnWriteArraySet()

    /**
     * One-shot flag. It is set when adding a mapping fails with 3302, and consumed by the next
     * addMappingWithLogin or addMappingForciblyWithIdPLogin.
     */
    private var skipIdpLogout: Boolean = false

    /**
     * Returns null on success, or the provider manager's error. On that error path it returns
     * before the token, the restored provider data, the loading indicator or the requesters are
     * set up.
     */
    fun initialize(context: Context, launchingInfo: LaunchingInfo,
                   isDebugMode: Boolean, showBanDialog: Boolean): GamebaseException? {
        val authProviderSettingsMap: Map<String, Any?> = launchingInfo.idpInfo
        var forceRemoteConfigMap: Map<String, Any?>?
        try {
            // Force-remote settings are optional. Any exception while converting them is logged,
            // and null is passed on instead.
            forceRemoteConfigMap = JsonUtil.toMap(launchingInfo.tcgbForceRemoteSettings.toJsonString())
        } catch (e: Exception) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.")
            Logger.i(TAG, e.toString())
            forceRemoteConfigMap = null
        }

        authProviderManager = AuthProviderManager()
        // The provider manager gets the IdP settings map from launching, the optional force-remote
        // map and the debug flag.
        val exception =
            authProviderManager!!.initialize(context, authProviderSettingsMap, forceRemoteConfigMap, isDebugMode)
        if (ErrorChecker.isError(exception)) {
            return exception
        }

        authToken = AuthToken()
        // The provider name is restored as stored, but the third IdP code is checked against the
        // current IdP settings before it is trusted.
        lastLoggedInProvider = loadLastLoggedInProviderName()
        lastThirdIdPCode = loadLastThirdIdPCode(authProviderSettingsMap)
        this.showBanDialog = showBanDialog
        // Resets the guard, so a flow left unfinished before a new initialize does not block later
        // calls.
        authInProgress = false
        loadingController = LoadingIndicator()

        val socket = GamebaseWebSocket.getInstance()
        val apiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion()
        val appId = GamebaseSystemInfo.getInstance().getAppId()
        // The requesters share one socket, one server API version and one app id, all read once
        // here.
        loginRequester = AuthLoginRequester(socket, apiVersion, appId)
        mappingRequester = AuthMappingRequester(socket, apiVersion, appId)
        logoutRequester = LogoutRequester(socket, apiVersion, appId)
        val withdrawalRequester = WithdrawalRequester(socket, apiVersion, appId)
        withdrawRequester = withdrawalRequester
        temporaryWithdrawRequester = withdrawalRequester

        transferAccountRequester = TransferAccountImpl(socket, apiVersion, appId)

        return null
    }

    /**
     * Interactive login. The provider manager produces the credential, and onLoginResult merges it
     * with the extra params before the server login in loginWithIdPCredential.
     */
    fun loginWithExtraParams(
        activity: Activity,
        providerName: String,
        authProviderExtraParams: Map<String, Any?>?,
        callback: GamebaseDataCallback<AuthToken>
    ) {
        Logger.d(TAG, "login($providerName)")

        val callbackForInvoke = wrapDataCallback(callback)

        // An "ignore_already_logged_in" extra param set to true lets an existing session log in
        // again. Without it, a logged-in caller gets 3201 at once.
        if (isLoggedIn() && !isIgnoreAlreadyLoggedIn(authProviderExtraParams)) {
            callbackForInvoke.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, 3201,
                    "You are already logged in."))
            return
        }

        if (isAuthInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.")
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 3010))
            return
        }

        // From here on, every outcome must reach callbackForInvoke, the only thing that clears
        // this flag.
        markAuthInProgress()

        // On IdP failure, onLoginResult passes the exception to the wrapped callback, which also
        // clears the in-progress flag.
        authProviderManager!!.login(activity, providerName, authProviderExtraParams) { providerCredential, exception ->
            onLoginResult(providerName, callbackForInvoke, authProviderExtraParams, activity, providerCredential, exception)
        }
    }

    /**
     * Login with a credential the caller already holds. A credential carrying
     * CREDENTIAL_STORED_TOKEN_KEY is turned into a token login; any other goes to the IdP login
     * path.
     */
    fun login(
        activity: Activity,
        providerCredential: AuthProviderCredential?,
        callback: GamebaseDataCallback<AuthToken>?
    ) {
        val callbackForInvoke = wrapDataCallback(callback)

        if (providerCredential == null) {
            Logger.w(TAG, "login() failed : 'providerCredential' is null'")
            callbackForInvoke.onCallback(
                null, GamebaseError.newErrorWithAppendMessage(DOMAIN,
                    3, "'providerCredential' is null"))
            return
        }

        val providerName: String? = providerCredential.getProviderName()

        if (StringUtil.isNullOrEmpty(providerName)) {
            Logger.w(TAG, "login() failed : 'providerName' is not exist'")
            callbackForInvoke.onCallback(null,
                GamebaseError.newErrorWithAppendMessage(DOMAIN,
                    3, "'providerName' is empty'"))
            return
        }

        Logger.d(TAG, "login($providerName)")

        // Same rule as in loginWithExtraParams, but the ignore flag is read from the credential
        // itself through hasAlreadyLoggedInFlag.
        if (isLoggedIn() && !hasAlreadyLoggedInFlag(providerCredential)) {
            val exception =
                GamebaseError.newErrorWithAppendMessage(DOMAIN,
                    3201, "You are already logged in.")
            callbackForInvoke.onCallback(null, exception)
            return
        }

        // This check comes before the in-progress guard and passes the unwrapped callback.
        // loginForLastLoggedIn runs its own guard and wraps the callback itself. isStoredToken is
        // false because the token came from the caller.
        if (providerCredential.containsKey(CREDENTIAL_STORED_TOKEN_KEY)) {
            loginForLastLoggedIn(activity, providerCredential, false, callback)
            return
        }

        if (isAuthInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.")
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 3010))
            return
        }

        markAuthInProgress()

        // The in-progress flag is set already; the 3202 failure below clears it through the
        // wrapped callback.
        val providerConfiguration = authProviderManager!!.getAuthProviderConfiguration(providerName)
        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider initSettings")
            callbackForInvoke.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN,
                    3202,
                    providerName))
            return
        }

        // For example, with providerName "p" and a valid configuration, the request carries the
        // caller's credential unchanged.
        loginWithIdPCredential(activity, providerConfiguration, providerCredential, callbackForInvoke)
    }

    /**
     * Logs in with a Gamebase access token instead of an IdP credential. It is reached from login
     * with a caller's token, and from loginWithStoredToken with the saved one. isStoredToken
     * decides whether an existing session is cleaned up on failure.
     */
    private fun loginForLastLoggedIn(
        activity: Activity,
        providerCredential: AuthProviderCredential,
        isStoredToken: Boolean,
        callback: GamebaseDataCallback<AuthToken>?
    ) {
        Logger.d(TAG, "loginForLastLoggedIn()")

        val callbackForInvoke = wrapDataCallback(callback)

        if (isAuthInProgress()) {
            Logger.e(TAG, "Previous authentication process is not finished. " +
                    "Try to login after that previous one is finished.")
            callbackForInvoke.onCallback(null,
                GamebaseError.newError(DOMAIN, 3010))
            return
        }

        markAuthInProgress()

        // Both values are cast from the credential map, so a non-String value there throws
        // ClassCastException.
        val providerName = providerCredential.getValue(CREDENTIAL_PROVIDER_NAME_KEY) as String?
        val accessToken = providerCredential.getValue(CREDENTIAL_STORED_TOKEN_KEY) as String?
        if (StringUtil.isNullOrEmpty(providerName)) {
            callbackForInvoke.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                DOMAIN, 3,
                "'providerName' is empty'"
            ))
            return
        }

        if (StringUtil.isNullOrEmpty(accessToken)) {
            callbackForInvoke.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                3, "'accessToken' is empty"))
            return
        }

        Logger.v(TAG, "providerName: $providerName")
        Logger.v(TAG, "accessToken: ${maskSecret(accessToken)}")

        // Providers that don't support token login fail with 3002, and the message asks the caller
        // to use the interactive login instead.
        if (!authProviderManager!!.isSupportedLoginForLastLoggedIn(providerName)) {
            callbackForInvoke.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                3002,
                "This provider($providerName) does not support the loginForLastLoggedIn.\n" +
                        "Please call Gamebase.login(\"$providerName\")."))
            return
        }

        // These are the extra params saved by the last successful IdP login. Unreadable JSON is
        // logged, and the request goes on without them.
        var authExtraParams: Map<String, Any?>? = null
        try {
            authExtraParams = PreferencesUtil.instance.getMap(PREF_AUTH_EXTRA_PARAMS_KEY)
        } catch (e: JSONException) {
            Logger.d(TAG, e.toString())
        }

        // The sub code saved by the last successful IdP login, or null if that login had none.
        val subCode = PreferencesUtil.instance.getString(PREF_SUB_CODE_KEY, null)

        showLoadingIfNeeded(loadingController, activity, providerCredential.getAllParams())
        // The request carries the in-memory user id, if any, with the token from the credential.
        loginRequester.requestTokenLogin(providerName!!, getUserId(),
            accessToken!!, subCode, authExtraParams,
            object : AuthLoginListener.TokenLoginCallback {
                // On success the existing lastThirdIdPCode is saved again, because a token login
                // brings no provider configuration of its own.
                override fun onSuccess(authToken: AuthToken) {
                    hideLoading(loadingController)
                    saveLoginState(providerName, authToken, getLastThirdIdPCode())
                    callbackForInvoke.onCallback(authToken, null)
                }

                // The server's flags say whether the session token and the last provider should be
                // reset; onLastLoggedInLoginFailed applies them.
                override fun onFailure(
                    authToken: AuthToken?,
                    exception: GamebaseException,
                    shouldClearAuthToken: Boolean,
                    shouldResetLastLoggedInProvider: Boolean
                ) {
                    hideLoading(loadingController)
                    onLastLoggedInLoginFailed(activity, providerName, authToken, exception, providerCredential,
                        isStoredToken, shouldClearAuthToken, shouldResetLastLoggedInProvider, callbackForInvoke)
                }
            })
    }

    /**
     * Cleans up after a failed token login, then reports the failure. Codes 110 and 101 skip all
     * cleanup and go straight to the callback.
     */
    private fun onLastLoggedInLoginFailed(
        activity: Activity,
        providerName: String?,
        authToken: AuthToken?,
        exception: GamebaseException,
        providerCredential: AuthProviderCredential,
        isStoredToken: Boolean,
        shouldClearAuthToken: Boolean,
        shouldResetLastLoggedInProvider: Boolean,
        callbackForInvoke: GamebaseDataCallback<AuthToken>
    ) {
        val exceptionCode = exception.getCode()
        Logger.d(TAG, "onLastLoggedInLoginFailed, exception.code=$exceptionCode")

        // For any other code, the cleanup runs when the token was the stored one, or when no
        // session asked to be kept. Then code 7 goes to ban handling and any other code straight
        // to the callback.
        if (exceptionCode != 110 && exceptionCode != 101) {

            // Unless a stored token was used, an already logged in session keeps
            // its AuthToken and last logged in provider
            if (isStoredToken || !isAlreadyLoggedIn(providerCredential)) {
                Logger.d(TAG, "shouldClearAuthToken: $shouldClearAuthToken")
                if (shouldClearAuthToken) {
                    Logger.d(TAG, "Reset AuthToken to null.")
                    clearAuthToken()
                }

                Logger.d(TAG, "shouldResetLastLoggedInProvider: $shouldResetLastLoggedInProvider")
                if (shouldResetLastLoggedInProvider) {
                    Logger.d(TAG, "Reset last logged in provider to null.")
                    setLastLoggedInProvider(null, null)
                }

                Logger.d(TAG, "Try to logout ($providerName)")
                authProviderManager!!.logoutProvider(activity, providerName, null)
            }

            // Example: a stored-token login fails with code 7 and shouldClearAuthToken true. The
            // token is cleared, the IdP is logged out, and the ban popup shows if enabled before
            // the callback runs.
            if (exceptionCode == 7) {
                handleBanned(activity, exception, callbackForInvoke)
                return
            }
            callbackForInvoke.onCallback(authToken, exception)
            return
        }

        // Codes 110 and 101 arrive here, and the session and provider data stay as they were.
        callbackForInvoke.onCallback(authToken, exception)
    }

    /**
     * Token login with the last session's data. The provider comes from memory, and the token from
     * memory or, failing that, from preferences.
     */
    fun loginWithStoredToken(
        activity: Activity,
        authExtraParams: Map<String, Any?>?,
        callback: GamebaseDataCallback<AuthToken>
    ) {
        val providerName: String? = getLastLoggedInProvider()
        var accessToken: String? = getAccessToken()
        // After a restart the in-memory token is empty, so the token saved by saveGamebaseToken is
        // read back.
        if (StringUtil.isNullOrEmpty(accessToken)) {
            accessToken = loadGamebaseToken().accessToken
        }

        Logger.i(TAG, "providerName: $providerName")
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken))
        // A missing provider is reported as 3103 and a missing token as 3102, both before any
        // request.
        if (StringUtil.isNullOrEmpty(providerName)) {
            val exception = GamebaseError.newError(DOMAIN, 3103)
            wrapDataCallback(callback).onCallback(null, exception)
            return
        }

        if (StringUtil.isNullOrEmpty(accessToken)) {
            val exception = GamebaseError.newError(DOMAIN, 3102)
            wrapDataCallback(callback).onCallback(null, exception)
            return
        }

        // The extra params are put last, so an extra param using the provider-name or stored-token
        // key replaces the value set above.
        val providerCredential: AuthProviderCredential = AuthProviderCredential(
            mutableMapOf<String, Any?>().apply {
                this[CREDENTIAL_PROVIDER_NAME_KEY] = providerName
                this[CREDENTIAL_STORED_TOKEN_KEY] = accessToken
                authExtraParams?.also { this.putAll(it) }
            }
        )
        // isStoredToken is true, so a failure may clear the session as the server flags ask.
        loginForLastLoggedIn(activity, providerCredential, true, callback)
    }

    /**
     * Ends the session in three steps: the IdP logout (unless skipped), the server logout, then
     * the local reset. A caller that is not logged in gets error 2.
     */
    fun logout(
        activity: Activity?,
        authProviderExtraParams: Map<String, Any?>?,
        callback: GamebaseCallback?
    ) {
        Logger.d(TAG, "logout()")
        val callbackForInvoke = wrapCallback(callback)

        if (!isLoggedIn()) {
            callbackForInvoke.onCallback(GamebaseError.newError(DOMAIN, 2))
            return
        }

        val userId: String? = getUserId()
        val gamebaseAccessToken = getAccessToken()
        Logger.i(TAG, "userId: $userId")
        Logger.i(TAG, "accessToken: ${maskSecret(gamebaseAccessToken)}")
        Preconditions.checkNotNull(userId, "userId")
        Preconditions.checkNotNull(gamebaseAccessToken, "accessToken")

        // skip_expire_gamebase_token set to true resets only the local session, without the IdP or
        // the server. The value must be a Boolean, or the cast throws.
        if (authProviderExtraParams != null && authProviderExtraParams.containsKey(KEY_SKIP_EXPIRE_GAMEBASE_TOKEN)
                && authProviderExtraParams[KEY_SKIP_EXPIRE_GAMEBASE_TOKEN] as Boolean) {
            resetAuthSession(activity)
            callbackForInvoke.onCallback(null)
            return
        }

        // With no activity, no indicator is shown, and resetAuthSession then doesn't hide one.
        if (activity != null) {
            showLoadingIfNeeded(loadingController, activity, authProviderExtraParams)
        }
        // The server logout runs whatever the IdP logout returned, since logoutAfterAuthCheck
        // ignores that exception.
        logoutFromIdp(activity, authProviderExtraParams) { exception: GamebaseException? ->
            logoutAfterAuthCheck(userId, gamebaseAccessToken, activity, callbackForInvoke, exception)
        }
    }

    /**
     * Forwards activity results to the IdP providers and to the ban popup; either receiver is
     * skipped while it is null.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (authProviderManager != null) {
            authProviderManager!!.onActivityResult(requestCode, resultCode, data)
        }

        if (banDialogHandler != null) {
            banDialogHandler!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The flag is read once by the next mapping-with-login call, which also clears it.
     */
    fun setSkipIdpLogout(retry: Boolean) {
        this.skipIdpLogout = retry
    }

    fun isSkipIdpLogout(): Boolean {
        return skipIdpLogout
    }

    /**
     * Withdraws the account on the server, then clears the local session and withdraws from the
     * IdP. The order is in onWithdrawResult.
     */
    fun withdraw(activity: Activity, callback: GamebaseCallback?) {
        Logger.d(TAG, "withdraw()")
        val callbackForInvoke: GamebaseCallback = wrapCallback(callback)

        if (!isLoggedIn()) {
            callbackForInvoke.onCallback(GamebaseError.newError(DOMAIN, 2))
            return
        }

        val userId = getUserId()
        val accessToken = getAccessToken()
        Logger.i(TAG, "userId: $userId")
        Logger.i(TAG, "accessToken: ${maskSecret(accessToken)}")

        Preconditions.checkNotNull(userId, "userId")
        Preconditions.checkNotNull(accessToken, "accessToken")
        // The indicator stays up until onWithdrawResult hides it, whichever way the server
        // answers.
        showLoading(loadingController, activity)
        withdrawRequester.requestWithdraw(
            userId, accessToken
        ) { exception: GamebaseException? ->
            onWithdrawResult(
                activity,
                callbackForInvoke,
                exception
            )
        }
    }

    /**
     * Requests a withdrawal that can later be cancelled. The result is mapped by
     * onRequestWithdrawalResult: on success the info is passed on, and on failure the info is
     * null.
     */
    fun requestTemporaryWithdrawal(callback: GamebaseDataCallback<TemporaryWithdrawalInfo>) {
        val callbackForInvoke: GamebaseDataCallback<TemporaryWithdrawalInfo> = wrapDataCallback(callback)

        Logger.d(TAG, "requestTemporaryWithdrawal()")
        if (!isLoggedIn()) {
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 2))
            return
        }

        val userId = getUserId()
        val accessToken = getAccessToken()
        // This call neither checks nor marks the in-progress flag, though the wrapped callback
        // still clears it.
        temporaryWithdrawRequester.requestTemporaryWithdrawal(
            userId, accessToken
        ) { withdrawalInfo, exception ->
            onRequestWithdrawalResult(callbackForInvoke, withdrawalInfo, exception)
        }
    }

    /**
     * Cancels a pending temporary withdrawal for the current user. Login is the only precondition
     * checked.
     */
    fun cancelTemporaryWithdrawal(callback: GamebaseCallback) {
        val callbackForInvoke: GamebaseCallback = wrapCallback(callback)

        Logger.d(TAG, "cancelTemporaryWithdrawal()")
        if (!isLoggedIn()) {
            callbackForInvoke.onCallback(GamebaseError.newError(DOMAIN, 2))
            return
        }

        val userId = getUserId()
        val accessToken = getAccessToken()
        temporaryWithdrawRequester.cancelTemporaryWithdrawal(
            userId, accessToken
        ) { exception -> notifyCancelTemporaryWithdrawal(callbackForInvoke, exception) }
    }

    /**
     * Adds a mapping for another IdP to the logged-in account. The provider login runs first, then
     * the credential is sent to the mapping requester in addMappingWithIdPCredential.
     */
    fun addMappingWithLogin(
        activity: Activity,
        providerName: String,
        authProviderExtraParams: Map<String, Any?>?,
        callback: GamebaseDataCallback<AuthToken>?
    ) {
        Logger.d(TAG, "addMapping($providerName)")
        val callbackForInvoke = wrapDataCallback(callback)

        if (!isLoggedIn()) {
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 2))
            return
        }

        val userId: String? = getUserId()
        val accessToken: String? = getAccessToken()
        Preconditions.checkNotNull(userId, "userId")
        Preconditions.checkNotNull(accessToken, "accessToken")

        Logger.v(TAG, "userId: " + (userId ?: "null"))
        Logger.v(TAG, "accessToken: " + maskSecret(accessToken))

        if (isAuthInProgress()) {
            Logger.w(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.")
            callbackForInvoke.onCallback(null,
                GamebaseError.newError(DOMAIN, 3010))
            return
        }

        // Any later failure path must end in callbackForInvoke, which the helper methods pass
        // along, or the flag stays set.
        markAuthInProgress()

        // Deferred so it can run either at once or after the provider logout below. userId and
        // accessToken are captured now, before the IdP login.
        val loginAction = Runnable {
            loginForAddMapping(activity, providerName, authProviderExtraParams,
                callbackForInvoke, userId, accessToken)
        }

        // The skip flag is one-shot and is cleared before it is acted on. For a provider other
        // than the last logged-in one, that provider's IdP session is logged out first. The login
        // then runs whatever the logout returns; for the last logged-in one it runs at once.
        if (isSkipIdpLogout()) {
            setSkipIdpLogout(false)
            if (!providerName.equals(Gamebase.getLastLoggedInProvider(), ignoreCase = true)) {
                authProviderManager!!.logoutProvider(activity, providerName) { exception -> runOnSuccess(loginAction, exception) }
            } else {
                loginAction.run()
            }
        } else {
            loginAction.run()
        }
    }

    /**
     * Adds a mapping with a credential the caller already holds, so no IdP login runs. The
     * provider name comes from the credential.
     */
    fun addMappingWithCredential(
        activity: Activity,
        providerCredential: AuthProviderCredential,
        callback: GamebaseDataCallback<AuthToken>?
    ) {
        val providerName = providerCredential.getProviderName()
        Logger.d(TAG, "addMapping with IdP Credential($providerName)")
        val callbackForInvoke = wrapDataCallback(callback)

        if (!isLoggedIn()) {
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 2))
            return
        }

        if (StringUtil.isNullOrEmpty(providerName)) {
            Logger.e(TAG, "providerName is needed")
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 3))
            return
        }

        val userId: String? = getUserId()
        val accessToken: String? = getAccessToken()
        Preconditions.checkNotNull(userId, "userId")
        Preconditions.checkNotNull(accessToken, "accessToken")

        Logger.v(TAG, "userId: " + (userId ?: "null"))
        Logger.v(TAG, "accessToken: " + maskSecret(accessToken))

        // Fetched before the in-progress guard, but checked after the flag is set. A missing
        // configuration returns 3202 through the wrapped callback.
        val authProviderConfiguration = authProviderManager!!.getAuthProviderConfiguration(providerName)

        if (isAuthInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.")
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 3010))
            return
        }

        markAuthInProgress()
        // The callback returns Unit, so this elvis returns from the method after reporting 3202.
        authProviderConfiguration
            ?: return callbackForInvoke.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, providerName))
        addMappingWithIdPCredential(
            activity, providerName, userId, accessToken,
            authProviderConfiguration, providerCredential, callbackForInvoke)
    }

    /**
     * Forces a mapping, using the caller's credential and a forcing key, onto an IdP account that
     * may already belong to another user. Failures log out the IdP in addMappingWithIdPLogin.
     */
    fun addMappingForcibly(
        activity: Activity,
        providerCredential: AuthProviderCredential,
        forcingMappingKey: String?,
        callback: GamebaseDataCallback<AuthToken>
    ) {
        val callbackForInvoke = wrapDataCallback(callback)
        val providerName = providerCredential.getProviderName()
        Logger.d(TAG, "addMappingForcibly with IdP Credential($providerName)")
        Logger.i(TAG, "forcingMappingKey: $forcingMappingKey")

        // These are read before the login check; when logged out, they are only logged and then
        // the call returns with error 2.
        val userId: String? = getUserId()
        val accessToken: String? = getAccessToken()
        Logger.i(TAG, "userId: $userId")
        Logger.i(TAG, "accessToken: ${maskSecret(accessToken)}")

        if (!isLoggedIn()) {
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 2))
            return
        }

        if (StringUtil.isNullOrEmpty(providerName)) {
            Logger.e(TAG, "providerName is needed")
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 3))
            return
        }

        if (isAuthInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.")
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 3010))
            return
        }

        markAuthInProgress()

        // Unlike addMappingWithCredential, the configuration is looked up after marking the flag.
        // The 3202 return still goes through the wrapped callback and clears it.
        val authProviderConfiguration = authProviderManager!!.getAuthProviderConfiguration(providerName)
            ?: return callbackForInvoke.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, providerName))
        Logger.v(TAG, "authProviderConfiguration: $authProviderConfiguration")

        addMappingWithIdPLogin(activity, providerName, userId, accessToken, forcingMappingKey,
            authProviderConfiguration, providerCredential, callbackForInvoke)
    }

    /**
     * The IdP login form of the forced mapping: the provider login runs, then
     * loginForForcedMapping's callback passes the credential and the forcing key to
     * addMappingWithIdPLogin.
     */
    fun addMappingForciblyWithIdPLogin(
        activity: Activity,
        providerName: String,
        forcingMappingKey: String,
        additionalProviderInfo: Map<String, Any?>?,
        callback: GamebaseDataCallback<AuthToken>?
    ) {
        val callbackForInvoke = wrapDataCallback(callback)
        Logger.d(TAG, "addMappingForcibly with IdP Login($providerName)")
        Logger.i(TAG, "forcingMappingKey: $forcingMappingKey")
        Logger.i(TAG, "additionalProviderInfo: $additionalProviderInfo")

        val userId: String? = getUserId()
        val accessToken: String? = getAccessToken()
        Logger.i(TAG, "userId: $userId")
        Logger.i(TAG, "accessToken: ${maskSecret(accessToken)}")

        if (!isLoggedIn()) {
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 2))
            return
        }

        if (isAuthInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.")
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 3010))
            return
        }

        markAuthInProgress()

        val loginAction = Runnable {
            loginForForcedMapping(activity, providerName, additionalProviderInfo,
                callbackForInvoke, userId, accessToken, forcingMappingKey)
        }

        // Same one-shot skip flag logic as in addMappingWithLogin: a different provider is logged
        // out first, and runAfterLogout then runs the login whatever the result.
        if (isSkipIdpLogout()) {
            setSkipIdpLogout(false)
            if (!providerName.equals(Gamebase.getLastLoggedInProvider(), ignoreCase = true)) {
                authProviderManager!!.logoutProvider(activity, providerName) { exception -> runAfterLogout(loginAction, exception) }
            } else {
                loginAction.run()
            }
        } else {
            loginAction.run()
        }
    }

    /**
     * Forced mapping from a ticket. The ticket carries the provider code, and no IdP login or
     * provider logout runs on this path.
     */
    fun addMappingForciblyWithTicket(
        activity: Activity,
        forcingMappingTicket: ForcingMappingTicket?,
        callback: GamebaseDataCallback<AuthToken>?
    ) {
        val callbackForInvoke = wrapDataCallback(callback)
        Logger.d(TAG, "addMappingForcibly with ForcingMappingTicket")

        if (!isLoggedIn()) {
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 2))
            return
        }

        val currentUserId: String? = getUserId()
        val currentUserAccessToken: String? = getAccessToken()
        Logger.v(TAG, "currentUserId: $currentUserId")
        Logger.v(TAG, "currentUserAccessToken: ${maskSecret(currentUserAccessToken)}")

        // A null ticket fails with error 3 before the in-progress flag is set.
        if (forcingMappingTicket == null) {
            callbackForInvoke.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                DOMAIN, 3,
                "forcingMappingTicket is null!"))
            return
        }

        val providerName = forcingMappingTicket.idPCode
        Logger.v(TAG, "providerName: $providerName")
        Logger.v(TAG, "forcingMappingTicket: $forcingMappingTicket")

        if (isAuthInProgress()) {
            Logger.e(TAG, "Previous process is not finished. " +
                    "Try after that previous one is finished.")
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 3010))
            return
        }

        markAuthInProgress()

        val authProviderConfiguration = authProviderManager!!.getAuthProviderConfiguration(providerName)
        Logger.v(TAG, "authProviderConfiguration: $authProviderConfiguration")

        // With no configuration for the ticket's provider, the third IdP code is null, and the
        // mapping still goes ahead.
        val thirdPartyIdPInfoCode = authProviderConfiguration?.getThirdIdPCode()

        showLoading(loadingController, activity)

        // The shared mapping callback promotes a guest session and copies the mapping list; the
        // wrapper around it only hides the indicator first.
        val mappingCallback = createAddMappingCallback(providerName, thirdPartyIdPInfoCode, callbackForInvoke)
        mappingRequester.addMappingWithTicket(currentUserId!!, currentUserAccessToken!!, forcingMappingTicket,
            object : AuthMappingApi.AddMappingCallback {
                override fun onSuccess(authToken: AuthToken) {
                    hideLoading(loadingController)
                    mappingCallback.onSuccess(authToken)
                }

                override fun onFailure(authToken: AuthToken?, exception: GamebaseException?) {
                    hideLoading(loadingController)
                    mappingCallback.onFailure(authToken, exception)
                }
            })
    }

    /**
     * Removes one IdP mapping from the account. On success the returned mapping list replaces the
     * current one and that IdP is logged out.
     */
    fun removeMapping(activity: Activity, providerName: String, callback: GamebaseCallback?) {
        Logger.d(TAG, "removeMapping($providerName)")
        val callbackForInvoke = wrapCallback(callback)

        if (!isLoggedIn()) {
            callbackForInvoke.onCallback(GamebaseError.newError(DOMAIN, 2))
            return
        }

        val lastLoggedInProviderName = getLastLoggedInProvider()
        val userId = getUserId()
        val accessToken = getAccessToken()
        Logger.i(TAG, "lastLoggedInProvider: $lastLoggedInProviderName")
        Logger.i(TAG, "userId: $userId")
        Logger.i(TAG, "accessToken: ${maskSecret(accessToken)}")

        Preconditions.checkNotNull(userId, "userId")
        Preconditions.checkNotNull(accessToken, "accessToken")

        if (isAuthInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.")
            callbackForInvoke.onCallback(GamebaseError.newError(DOMAIN, 3010))
            return
        }

        markAuthInProgress()
        showLoading(loadingController, activity)
        // userId and accessToken were checked by Preconditions above, so the !! here relies on
        // those checks.
        mappingRequester.removeMapping(providerName, userId!!, accessToken!!, object : AuthMappingApi.RemoveMappingCallback {
            override fun onSuccess(authToken: AuthToken) {
                hideLoading(loadingController)
                // The mapping list is updated before the caller hears of success, so
                // getAuthMappingInfoKeyList already reflects the removal in the callback.
                applyMappingListAndLogout(activity, providerName, authToken)
                callbackForInvoke.onCallback(null)
            }

            override fun onFailure(authToken: AuthToken?, exception: GamebaseException) {
                hideLoading(loadingController)
                callbackForInvoke.onCallback(exception)
            }
        })
    }

    /**
     * Reads the keys from the current token; on a logged-out empty token this is whatever
     * AuthToken holds by default.
     */
    fun getAuthMappingInfoKeyList(): List<String> {
        return getOrCreateAuthToken().getAuthMappingInfoKeyList()
    }

    /**
     * Logged in means the current token has a non-empty user id. An empty AuthToken after logout
     * or clearAuthToken counts as logged out.
     */
    fun isLoggedIn(): Boolean {
        return !StringUtil.isNullOrEmpty(getUserId())
    }

    /**
     * Never null-dereferences the session, because getOrCreateAuthToken creates an empty token
     * when none exists.
     */
    fun getUserId(): String? {
        return getOrCreateAuthToken().getUserId()
    }

    fun getAccessToken(): String? {
        return getOrCreateAuthToken().getAccessToken()
    }

    /**
     * Returns null before initialize; otherwise the provider manager answers for the named
     * provider.
     */
    fun getIdpAccessToken(providerName: String?): String? {
        if (authProviderManager == null) {
            return null
        }

        return authProviderManager!!.getAccessToken(providerName)
    }

    fun getLastLoggedInProvider(): String? {
        return lastLoggedInProvider
    }

    fun getLastThirdIdPCode(): String? {
        return lastThirdIdPCode
    }

    /**
     * Derived from the last exception recorded by a wrapped callback. It is null after any
     * success, before any failure, or when that exception carries no ban data.
     */
    val banInfo: BanInfo?
        get() {
            val exception = getLastAuthException()
            if (exception == null) {
                Logger.w(TAG, "getBanInfo() : null")
                return null
            }

            val banInfo: BanInfo? = BanInfo.from(exception)
            if (banInfo == null) {
                Logger.w(TAG, "getBanInfo() : null")
            }

            return banInfo
        }

    /**
     * Only listeners that are AuthTokenCallback receive notifications; other ContactCallbackBase
     * types are stored but skipped.
     */
    fun addAuthListener(listener: ContactCallbackBase) {
        authListeners.add(listener)
    }

    fun removeAuthListener(listener: ContactCallbackBase) {
        authListeners.remove(listener)
    }

    fun clearAuthListeners() {
        authListeners.clear()
    }

    fun getIdpUserId(providerName: String): String? {
        if (authProviderManager == null) {
            return null
        }

        return authProviderManager!!.getUserId(providerName)
    }

    /**
     * Restores the third IdP code only while the launching IdP settings still contain it, matched
     * in lower case. Example: a stored "Abc" with a key "abc" returns "Abc"; with only key "xyz"
     * the preference is removed and null returned.
     */
    private fun loadLastThirdIdPCode(authProviderSettingsMap: Map<String, Any?>?): String? {
        Logger.d(TAG, "loadLastLoggedInThirdIdPCode()")
        val thirdIdPCode = PreferencesUtil.instance
            .getString(PREF_LAST_LOGGED_IN_THIRD_IDP_CODE_KEY, null)
        // A missing code or empty settings returns null without touching the stored preference.
        if (thirdIdPCode == null || authProviderSettingsMap == null || authProviderSettingsMap.isEmpty()) {
            return null
        }

        if (!authProviderSettingsMap.containsKey(thirdIdPCode.lowercase(Locale.ROOT))) {
            PreferencesUtil.instance.remove(PREF_LAST_LOGGED_IN_THIRD_IDP_CODE_KEY)
            val message = "Invalid thirdIdPCode : $thirdIdPCode"
            Logger.e(TAG, message)
            reportInternalError("GamebaseAuth.loadLastThirdIdPCode", message)
            return null
        }

        return thirdIdPCode
    }

    /**
     * Returns the stored name as is, with no check against the current provider settings.
     */
    private fun loadLastLoggedInProviderName(): String? {
        Logger.d(TAG, "loadLastLoggedInProviderName()")
        return PreferencesUtil.instance.getString(PREF_LAST_LOGGED_IN_PROVIDER_KEY, null)
    }

    /**
     * Every public entry wraps its caller's callback once. Inner helpers get the wrapped form, so
     * the flag and the last exception are updated exactly once per result.
     */
    private fun wrapCallback(callback: GamebaseCallback?): GamebaseCallback {
        return GamebaseCallback { exception -> onAuthOperationResult(callback, exception) }
    }

    private fun <T> wrapDataCallback(callback: GamebaseDataCallback<T>?): GamebaseDataCallback<T> {
        return GamebaseDataCallback { result, exception -> onAuthDataResult(callback, result, exception) }
    }

    /**
     * Synchronized on this instance, together with isAuthInProgress, so the flag's reads and
     * writes see one another across threads.
     */
    @Synchronized
    private fun setAuthInProgress(authInProgress: Boolean) {
        this.authInProgress = authInProgress
    }

    private fun markAuthInProgress() {
        setAuthInProgress(true)
    }

    private fun markAuthNotInProgress() {
        setAuthInProgress(false)
    }

    @Synchronized
    private fun isAuthInProgress(): Boolean {
        return authInProgress
    }

    /**
     * Every wrapped plain callback ends here, which clears the in-progress flag. Any path that
     * sets that flag must finish through a wrapped callback, or later auth calls are refused with
     * 3010. A null exception also replaces the stored one, so banInfo reads null after any
     * successful wrapped call.
     */
    private fun onAuthOperationResult(callback: GamebaseCallback?, exception: GamebaseException?) {
        markAuthNotInProgress()
        setLastAuthException(exception)
        if (exception != null) {
            Logger.w(TAG, exception.toString())
        }

        callback?.onCallback(exception)
    }

    /**
     * The data form of onAuthOperationResult, with the same contract. The in-progress flag is
     * cleared, and the exception (null on success) becomes the one banInfo reads.
     */
    private fun <T> onAuthDataResult(
        callback: GamebaseDataCallback<T>?, data: T?, exception: GamebaseException?
    ) {
        markAuthNotInProgress()
        setLastAuthException(exception)
        if (exception != null) {
            Logger.w(TAG, exception.toString())
        }

        callback?.onCallback(data, exception)
    }

    /**
     * Continues loginWithExtraParams after the IdP step. An IdP failure goes to the wrapped
     * callback; on success the merged credential goes to the server login.
     */
    private fun onLoginResult(
        providerName: String,
        callback: GamebaseDataCallback<AuthToken>,
        authProviderExtraParams: Map<String, Any?>?,
        activity: Activity,
        providerCredential: AuthProviderCredential?,
        exception: GamebaseException?
    ) {
        if (exception != null) {
            Logger.d(TAG, "Login to provider $providerName failed.")
            callback.onCallback(null, exception)
            return
        }

        val authProviderConfiguration = authProviderManager!!.getAuthProviderConfiguration(providerName)
        // Example: extras {a=1, b=2} and a credential {b=3, t=x} become {a=1, b=3, t=x}. With null
        // or empty extras, the IdP credential is used as it came.
        var authProviderCredentials = providerCredential
        // Credential params are put after the extra params, so a key present in both keeps the
        // credential's value. The caller's map is copied, not changed.
        if (authProviderExtraParams != null && !authProviderExtraParams.isEmpty()
                && providerCredential != null) {
            val mergedParams = HashMap<String, Any?>(authProviderExtraParams)
            mergedParams.putAll(providerCredential.getAllParams())
            authProviderCredentials = AuthProviderCredential(mergedParams)
        }
        // A null credential with no exception from the provider manager fails the !! here, and the
        // callback is never called.
        loginWithIdPCredential(activity, authProviderConfiguration, authProviderCredentials!!, callback)
    }

    /**
     * Runs the IdP login for addMappingWithLogin, carrying the user id and token captured before
     * the login began.
     */
    private fun loginForAddMapping(
        activity: Activity, providerName: String,
        authProviderExtraParams: Map<String, Any?>?,
        callback: GamebaseDataCallback<AuthToken>?,
        userId: String?, accessToken: String?) {

        authProviderManager!!.login(activity, providerName, authProviderExtraParams) { providerCredential, exception ->
            onCredentialLoginResult(providerName, callback, activity, userId,
                accessToken, providerCredential, exception)
        }
    }

    /**
     * Sends the new IdP credential to the mapping requester. On IdP failure, the caller's wrapped
     * callback gets the exception and no mapping is tried.
     */
    private fun onCredentialLoginResult(
        providerName: String,
        callback: GamebaseDataCallback<AuthToken>?,
        activity: Activity,
        userId: String?,
        accessToken: String?,
        providerCredential: AuthProviderCredential?,
        exception: GamebaseException?
    ) {
        if (exception != null) {
            Logger.d(TAG, "Login to provider $providerName failed.")
            callback!!.onCallback(null, exception)
            return
        }

        val authProviderConfiguration = authProviderManager!!.getAuthProviderConfiguration(providerName)
        addMappingWithIdPCredential(activity, providerName, userId, accessToken,
            authProviderConfiguration, providerCredential!!, callback)
    }

    /**
     * Runs the IdP login for the forced mapping, carrying the forcing key through to
     * onLoginResultForMapping.
     */
    private fun loginForForcedMapping(
        activity: Activity,
        providerName: String,
        authProviderExtraParams: Map<String, Any?>?,
        callback: GamebaseDataCallback<AuthToken>?,
        userId: String?,
        accessToken: String?,
        forcingMappingKey: String?
    ) {
        authProviderManager!!.login(activity, providerName, authProviderExtraParams) { providerCredential, exception ->
            onLoginResultForMapping(providerName, callback, activity, userId, accessToken,
                forcingMappingKey, providerCredential, exception)
        }
    }

    /**
     * Sends the fresh credential and forcing key to addMappingWithIdPLogin. An IdP failure ends
     * the flow here through the wrapped callback.
     */
    private fun onLoginResultForMapping(
        providerName: String,
        callback: GamebaseDataCallback<AuthToken>?,
        activity: Activity,
        userId: String?,
        accessToken: String?,
        forcingMappingKey: String?,
        providerCredential: AuthProviderCredential?,
        exception: GamebaseException?
    ) {
        if (exception != null) {
            Logger.d(TAG, "Login to provider $providerName failed.")
            callback!!.onCallback(null, exception)
            return
        }

        val authProviderConfiguration = authProviderManager!!.getAuthProviderConfiguration(providerName)
        Logger.v(TAG, "authProviderConfiguration: $authProviderConfiguration")
        addMappingWithIdPLogin(activity, providerName, userId, accessToken, forcingMappingKey,
            authProviderConfiguration, providerCredential!!, callback)
    }

    /**
     * Sends an IdP credential to the server. On success it saves the session, the provider, the
     * extra params and the sub code; on failure it cleans up the IdP session as below.
     */
    private fun loginWithIdPCredential(
        activity: Activity,
        authProviderConfiguration: AuthProviderConfiguration,
        providerCredential: AuthProviderCredential,
        callback: GamebaseDataCallback<AuthToken>
    ) {
        val providerName = authProviderConfiguration.getProviderName()
        val thirdIdPCode = authProviderConfiguration.getThirdIdPCode()

        // setLastLoggedInProvider never clears the third IdP code when given none. For a provider
        // without one, the code is cleared here, before the request. Otherwise a previous
        // provider's code would survive a successful login.
        if (StringUtil.isNullOrEmpty(thirdIdPCode)) {
            clearLastThirdIdPCode()
        }

        showLoadingIfNeeded(loadingController, activity, providerCredential.getAllParams())
        // The credential's own params decide the loading indicator, so show_loading_animation
        // false inside them suppresses it.
        loginRequester.requestIdPLogin(authProviderConfiguration,
            providerCredential, object : AuthLoginListener.IdPLoginCallback {
                override fun onSuccess(authToken: AuthToken) {
                    hideLoading(loadingController)
                    // The session is saved and the listeners notified before the extra params and
                    // the sub code are stored, and before the caller hears of success.
                    saveLoginState(providerName, authToken, thirdIdPCode)
                    // loginForLastLoggedIn reads these extra params back for a later token login.
                    // A null value removes the stored one, so values from an earlier login are not
                    // reused. Params that can't be written as JSON are only logged.
                    try {
                        if (providerCredential.getExtraParams() != null) {
                            PreferencesUtil.instance
                                .putMap(PREF_AUTH_EXTRA_PARAMS_KEY, providerCredential.getExtraParams())
                        } else {
                            PreferencesUtil.instance
                                .remove(PREF_AUTH_EXTRA_PARAMS_KEY)
                        }
                    } catch (e: JSONException) {
                        Logger.e(TAG, e.toString())
                    }

                    // The sub code follows the same rule. loginForLastLoggedIn reads it back, and
                    // null removes any earlier value.
                    if (providerCredential.getSubCode() != null) {
                        PreferencesUtil.instance.putString(PREF_SUB_CODE_KEY, providerCredential.getSubCode())
                    } else {
                        PreferencesUtil.instance.remove(PREF_SUB_CODE_KEY)
                    }

                    callback.onCallback(authToken, null)
                }

                // Codes 110 and 101 only report the failure. Any other code triggers the IdP
                // cleanup below before reporting.
                override fun onFailure(authToken: AuthToken?, exception: GamebaseException) {
                    hideLoading(loadingController)

                    val exceptionCode = exception.getCode()
                    Logger.d(TAG, "loginWithIdPCredential.onFail, exception.code=$exceptionCode")
                    if (exceptionCode != 110 && exceptionCode != 101) {

                        // If we are already logged in, no reset for authToken
                        if (this@GamebaseAuthImpl.isAlreadyLoggedIn(providerCredential)) {
                            // A session that asked to be kept keeps its token. Its IdP is logged
                            // out only if it differs from the last logged-in provider, so the
                            // session's own IdP stays signed in.
                            if (!Gamebase.getLastLoggedInProvider().equals(providerName, ignoreCase = true)) {
                                authProviderManager!!.logoutProvider(activity, providerName, null)
                            }
                        } else {
                            // Without a kept session, the token and third IdP code are cleared and
                            // the IdP is logged out.
                            clearAuthToken()
                            authProviderManager!!.logoutProvider(activity, providerName, null)
                        }

                        // Ban failures may show a popup first; handleBanned then reports with null
                        // data instead of the server's token.
                        if (exception.getCode() == 7) {
                            handleBanned(activity, exception, callback)
                            return
                        }
                        callback.onCallback(authToken, exception)
                        return
                    }

                    callback.onCallback(authToken, exception)
                }
            })
    }

    /**
     * True only when Gamebase.getUserID() is non-empty and the credential carries the ignore flag
     * set to true.
     */
    private fun isAlreadyLoggedIn(providerCredential: AuthProviderCredential?): Boolean {
        return !StringUtil.isNullOrEmpty(Gamebase.getUserID()) && hasAlreadyLoggedInFlag(providerCredential)
    }

    /**
     * The flag's value is cast to Boolean, so a null or non-Boolean value under that key throws.
     */
    private fun hasAlreadyLoggedInFlag(providerCredential: AuthProviderCredential?): Boolean {
        return providerCredential != null && providerCredential.containsKey("ignore_already_logged_in")
                && providerCredential.getValue("ignore_already_logged_in") as Boolean
    }

    /**
     * The map form of hasAlreadyLoggedInFlag, used by loginWithExtraParams before any credential
     * exists. The same cast rule applies.
     */
    private fun isIgnoreAlreadyLoggedIn(authProviderExtraParams: Map<String, Any?>?): Boolean {
        return authProviderExtraParams != null &&
                authProviderExtraParams.containsKey("ignore_already_logged_in") &&
                authProviderExtraParams["ignore_already_logged_in"] as Boolean
    }

    /**
     * The order matters. Provider data is persisted, then the token is saved in memory and
     * preferences, and only then are listeners told, so a listener reading this instance sees the
     * new session.
     */
    private fun saveLoginState(
        providerName: String?, authToken: AuthToken?, thirdIdPCode: String?
    ) {
        setLastLoggedInProvider(providerName, thirdIdPCode)
        saveAuthToken(authToken)
        notifyLoginListeners(authToken, providerName, thirdIdPCode)
    }

    /**
     * Used after an account transfer. The third IdP code passed is null, and
     * setLastLoggedInProvider keeps any stored code in that case. Listeners get the guest provider
     * with a null code.
     */
    private fun saveGuestLogin(providerName: String?, authToken: AuthToken?) {
        setLastLoggedInProvider(providerName, null)
        saveAuthToken(authToken)
        saveAuthTokenAndProvider(authToken, providerName)
    }

    /**
     * A null token becomes a new empty AuthToken. Either way, its gamebase token is written to
     * preferences for a later loginWithStoredToken.
     */
    private fun saveAuthToken(authToken: AuthToken?) {
        if (authToken != null) {
            this.authToken = authToken
        } else {
            this.authToken = AuthToken()
        }

        saveGamebaseToken(this.authToken!!.gamebaseToken)
    }

    /**
     * Only notifies listeners with a null third IdP code; the token was saved by the caller
     * beforehand.
     */
    private fun saveAuthTokenAndProvider(authToken: AuthToken?, providerName: String?) {
        notifyLoginListeners(authToken, providerName, null)
    }

    /**
     * Lazily creates an empty token, so the getters are safe before initialize and after a cleared
     * session.
     */
    private fun getOrCreateAuthToken(): AuthToken {
        if (this.authToken == null) {
            this.authToken = AuthToken()
        }

        return this.authToken!!
    }

    /**
     * Reads the gamebase token JSON saved by saveGamebaseToken. An absent or empty value yields a
     * new empty AuthGamebaseToken.
     */
    private fun loadGamebaseToken(): AuthGamebaseToken {
        Logger.d(TAG, "loadGamebaseToken()")
        val gamebaseTokenJsonString = PreferencesUtil.instance
            .getString(PREF_GAMEBASE_TOKEN_KEY, null)
        Logger.i(TAG, "Gamebase token from preference: ${maskSecret(gamebaseTokenJsonString)}")

        return if (StringUtil.isNullOrEmpty(gamebaseTokenJsonString)) {
            AuthGamebaseToken()
        } else ValueObject.fromJson(gamebaseTokenJsonString, AuthGamebaseToken::class.java)
    }

    /**
     * The !! requires every saved AuthToken, including a new empty one, to carry a gamebase token
     * object.
     */
    private fun saveGamebaseToken(gamebaseToken: AuthGamebaseToken?): Unit {
        Logger.d(TAG, "saveGamebaseToken()")
        PreferencesUtil.instance
            .putString(PREF_GAMEBASE_TOKEN_KEY, gamebaseToken!!.toJsonString())
    }

    private fun setLastAuthException(exception: GamebaseException?): Unit {
        Logger.d(TAG, "setLastAuthException(${exception?.toString() ?: "null"})")
        this.lastAuthException = exception
    }

    private fun getLastAuthException(): GamebaseException? {
        return lastAuthException
    }

    /**
     * Walks a snapshot of the listener set and calls onTokenUpdate only on AuthTokenCallback
     * instances.
     */
    private fun notifyLoginListeners(authToken: AuthToken?, providerName: String?, thirdIdPCode: String?): Unit {
        for (listener in authListeners) {
            if (listener is AuthTokenCallback) {
                listener.onTokenUpdate(authToken, providerName, thirdIdPCode)
            }
        }
    }

    /**
     * A popup needs all three of: showBanDialog, a handler, and ban data parsed from the
     * exception. With the popup, the callback runs from the popup's completion; otherwise it runs
     * at once.
     */
    private fun handleBanned(activity: Activity, exception: GamebaseException, callback: GamebaseDataCallback<AuthToken>): Unit {
        val banInfo = BanInfo.from(exception)

        if (showBanDialog && banDialogHandler != null && banInfo != null) {
            banDialogHandler!!.showBanPopup(activity, banInfo) {
                invokeCallbackWithError(callback, exception)
            }
            return
        }

        callback.onCallback(null, exception)
    }

    private fun invokeCallbackWithError(callback: GamebaseDataCallback<AuthToken>, exception: GamebaseException?): Unit {
        callback.onCallback(null, exception)
    }

    /**
     * skip_idp_logout set to true skips the IdP step but still calls the callback with null, so
     * the server logout follows. Otherwise the provider manager's current provider is logged out.
     */
    private fun logoutFromIdp(
        activity: Activity?,
        authProviderExtraParams: Map<String, Any?>?,
        callback: GamebaseCallback?
    ) {
        if (authProviderExtraParams != null && authProviderExtraParams.containsKey(KEY_SKIP_IDP_LOGOUT)
            && authProviderExtraParams[KEY_SKIP_IDP_LOGOUT] as Boolean) {
            // The IdP logout is skipped, the Gamebase logout goes on
            callback?.onCallback(null)
        } else {
            val manager = authProviderManager!!
            manager.logout(activity, manager.getCurrentProviderName(), callback)
        }
    }

    /**
     * Withdraws from whichever provider the manager reports as current.
     */
    private fun withdrawFromIdp(activity: Activity, callback: GamebaseCallback) {
        val manager = authProviderManager!!
        manager.withdraw(activity, manager.getCurrentProviderName(), callback)
    }

    /**
     * The IdP exception is not used here, so an IdP logout failure never stops the server logout.
     */
    private fun logoutAfterAuthCheck(
        userId: String?,
        gamebaseAccessToken: String?,
        activity: Activity?,
        callback: GamebaseCallback,
        exception: GamebaseException?
    ) {
        logoutRequester.requestLogout(userId, gamebaseAccessToken) { callbackException ->
            onLogoutSuccess(
                activity,
                callback,
                callbackException
            )
        }
    }

    /**
     * A server logout failure is only logged; the local session is still reset, and the caller
     * always receives null.
     */
    private fun onLogoutSuccess(activity: Activity?, callback: GamebaseCallback, exception: GamebaseException?) {
        if (!Gamebase.isSuccess(exception)) {
            Logger.w(TAG, exception.toString())
        }

        resetAuthSession(activity)
        callback.onCallback(null)
    }

    /**
     * Used by logout, both after the server call and for a local-only logout.
     */
    private fun resetAuthSession(activity: Activity?) {
        clearAuthToken()
        // The loading indicator is hidden only when an activity exists, since logout shows it
        // only in that case.
        if (activity != null) {
            hideLoading(loadingController)
        }
        // After clearAuthToken, authToken is a new empty AuthToken. Listeners receive that token
        // with a null provider.
        saveAuthTokenAndProvider(authToken, null)
    }

    /**
     * The withdraw form of resetAuthSession; it leaves the loading indicator alone, since
     * onWithdrawResult already hid it.
     */
    private fun resetAuthState() {
        clearAuthToken()
        saveAuthTokenAndProvider(authToken, null)
    }

    /**
     * On success the local session is cleared before the IdP withdraw, and the caller gets null
     * whatever the IdP withdraw returns. On failure the caller is told first, then LogoutManager
     * gets the exception.
     */
    private fun onWithdrawResult(
        activity: Activity,
        callback: GamebaseCallback,
        exception: GamebaseException?
    ) {
        hideLoading(loadingController)

        if (Gamebase.isSuccess(exception)) {
            resetAuthState()
            withdrawFromIdp(activity) { providerException -> onProviderLogout(callback) }
        } else {
            callback.onCallback(exception)
            LogoutManager.handleException(exception)
        }
    }

    private fun showLoading(indicator: LoadingIndicator, activity: Activity) {
        showLoadingIfNeeded(indicator, activity, null)
    }

    /**
     * Shows the indicator unless the params hold show_loading_animation as false. Example:
     * {show_loading_animation=false} shows nothing, while null, {} or a true value show it. A
     * non-Boolean value there throws.
     */
    private fun showLoadingIfNeeded(loadingController: LoadingIndicator,
                                    activity: Activity,
                                    authProviderExtraParams: Map<String, Any?>?) {

        if (authProviderExtraParams != null && !authProviderExtraParams.isEmpty()) {
            val key = KEY_SHOW_LOADING_ANIMATION
            if (authProviderExtraParams.containsKey(key) && !(authProviderExtraParams[key] as Boolean)) {
                return
            }
        }

        loadingController.showDefault(activity)
    }

    /**
     * Every path that shows the indicator ends here in its callbacks, on success and on failure
     * alike.
     */
    private fun hideLoading(indicator: LoadingIndicator) {
        indicator.hideDeferred()
    }

    /**
     * Returns null before initialize, like the other provider getters.
     */
    fun getAuthProviderProfile(providerName: String): AuthProviderProfile? {
        if (authProviderManager == null) {
            return null
        }

        return authProviderManager!!.getAuthProviderProfile(providerName)
    }

    /**
     * Issues transfer credentials for the logged-in account. This call does not use the
     * in-progress guard, and a failure passes any returned info along with the exception.
     */
    fun issueTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
        val callbackForInvoke = wrapDataCallback(callback)

        Logger.d(TAG, "askTransferAccount()")
        if (!isLoggedIn()) {
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 2))
            return
        }

        val userId = getUserId()
        val accessToken = getAccessToken()
        transferAccountRequester.issueTransferAccount(userId!!, accessToken,
            object : TransferAccountService.IssueTransferAccountCallback {
            override fun onSuccess(transferAccountInfo: TransferAccountInfo) {
                callbackForInvoke.onCallback(transferAccountInfo, null)
            }

            override fun onFailure(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException) {
                Logger.d(TAG, exception.toString())
                callbackForInvoke.onCallback(transferAccountInfo, exception)
            }
        })
    }

    /**
     * Reads the current transfer credentials. Apart from the requester call it works like
     * issueTransferAccount, and also logs "askTransferAccount()".
     */
    fun queryTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
        val callbackForInvoke = wrapDataCallback(callback)

        Logger.d(TAG, "askTransferAccount()")
        if (!isLoggedIn()) {
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 2))
            return
        }

        val userId = getUserId()
        val accessToken = getAccessToken()
        transferAccountRequester.queryTransferAccount(userId!!, accessToken,
            object : TransferAccountService.QueryTransferAccountCallback {
            override fun onSuccess(transferAccountInfo: TransferAccountInfo) {
                callbackForInvoke.onCallback(transferAccountInfo, null)
            }

            override fun onFailure(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException) {
                Logger.d(TAG, exception.toString())
                callbackForInvoke.onCallback(transferAccountInfo, exception)
            }
        })
    }

    /**
     * Logs in to another account by its transfer id and token, using a guest credential. The
     * caller must be logged out, or logged in as guest.
     */
    fun transferAccount(
        transferAccountId: String,
        transferAccountToken: String,
        callback: GamebaseDataCallback<AuthToken>
    ) {
        Logger.d(TAG, "transferAccountWithIdPLogin()")
        val callbackForInvoke = wrapDataCallback(callback)

        // Example: logged in as "guest" or not logged in, the transfer proceeds; logged in with
        // another provider, it fails with 9, and that provider's name is appended to the message.
        if (isLoggedIn() && !getLastLoggedInProvider().equals(
                GUEST_PROVIDER_NAME, ignoreCase = true
            )
        ) {
            val exception = GamebaseError.newErrorWithAppendMessage(DOMAIN,
                    9,
                    getLastLoggedInProvider())
            Logger.w(TAG, exception.message!!)
            callbackForInvoke.onCallback(null, exception)
            return
        }

        val authProviderConfiguration =
            authProviderManager!!.getAuthProviderConfiguration(GUEST_PROVIDER_NAME)
        val accessToken = if (isLoggedIn()) getAccessToken() else null
        Logger.i(TAG, "access token: ${maskSecret(accessToken)}")

        // The guest IdP token comes from a static AuthProviderManager call, not from this
        // instance's manager, and is wrapped into a guest credential.
        val guestIdpAccessToken = AuthProviderManager.getGuestAccessToken()
        Logger.i(TAG, "Guest IdP access token: ${maskSecret(guestIdpAccessToken)}")
        val guestAuthProviderCredentialObj = AuthProviderCredential(
            GUEST_PROVIDER_NAME, guestIdpAccessToken, null
        )
        if (authProviderConfiguration == null) {
            Logger.d(TAG, "Invalid provider initSettings")
            callbackForInvoke.onCallback(null,
                GamebaseError.newErrorWithAppendMessage(DOMAIN,
                    3202,
                    GUEST_PROVIDER_NAME))
            return
        }

        transferAccountRequester.requestTransferAccountWithIdpLogin(transferAccountId, transferAccountToken,
            authProviderConfiguration, guestAuthProviderCredentialObj,
            object : TransferAccountService.IdpLoginTransferCallback {
                override fun onSuccess(authToken: AuthToken) {
                    // On success the transferred account becomes the guest session, saved and
                    // announced through saveGuestLogin.
                    saveGuestLogin(GUEST_PROVIDER_NAME, authToken)
                    callbackForInvoke.onCallback(authToken, null)
                }

                override fun onFailure(authToken: AuthToken?, exception: GamebaseException) {
                    // On 101 the shared socket is disconnected before the failure is reported.
                    if (exception.getCode() == 101) {
                        GamebaseWebSocket.getInstance().disconnect()
                    }
                    Logger.d(TAG, exception.toString())
                    callbackForInvoke.onCallback(authToken, exception)
                }
            })
    }

    /**
     * Renews the transfer credentials with the given configuration. The user id and token are read
     * first, but only used after the login check.
     */
    fun renewTransferAccount(
        config: TransferAccountRenewConfiguration,
        callback: GamebaseDataCallback<TransferAccountInfo>
    ) {
        val callbackForInvoke = wrapDataCallback(callback)
        Logger.d(TAG, "renewTransferAccount()")

        val userId: String? = getUserId()
        val accessToken = getAccessToken()

        if (!isLoggedIn()) {
            callbackForInvoke.onCallback(null, GamebaseError.newError(DOMAIN, 2))
            return
        }

        transferAccountRequester.renewTransferAccount(userId!!, accessToken, config,
            object : TransferAccountService.RenewTransferAccountCallback {
            override fun onSuccess(transferAccountInfo: TransferAccountInfo) {
                callbackForInvoke.onCallback(transferAccountInfo, null)
            }

            override fun onFailure(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException) {
                Logger.d(TAG, exception.toString())
                callbackForInvoke.onCallback(transferAccountInfo, exception)
            }
        })
    }

    /**
     * Launching updates reaching this instance before initialize are dropped, since there is no
     * provider manager to receive them.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        if (authProviderManager == null) {
            return
        }

        authProviderManager!!.onLaunchingInfoUpdate(launchingInfo)
    }

    /**
     * Clears the third IdP code and replaces the token with an empty one, persisting it. The last
     * logged-in provider is left as it is.
     */
    private fun clearAuthToken(): Unit {
        Logger.d(TAG, "clearAuthToken()")
        clearLastThirdIdPCode()
        saveAuthToken(null)
    }

    /**
     * Clears the code both in preferences and in memory, so loadLastThirdIdPCode and
     * getLastThirdIdPCode agree.
     */
    private fun clearLastThirdIdPCode(): Unit {
        PreferencesUtil.instance
            .remove(PREF_LAST_LOGGED_IN_THIRD_IDP_CODE_KEY)
        lastThirdIdPCode = null
    }

    /**
     * The provider is always written, null included, both to preferences and to memory. The third
     * IdP code is written only when non-empty, so a null or empty code keeps the stored one.
     */
    private fun setLastLoggedInProvider(providerName: String?, thirdIdPCode: String?) {
        Logger.d(TAG, "setLastLoggedInProvider($providerName, ${thirdIdPCode ?: "null"})")

        PreferencesUtil.instance.putString(PREF_LAST_LOGGED_IN_PROVIDER_KEY, providerName)
        if (!StringUtil.isNullOrEmpty(thirdIdPCode)) {
            PreferencesUtil.instance
                .putString(PREF_LAST_LOGGED_IN_THIRD_IDP_CODE_KEY, thirdIdPCode)
            this.lastThirdIdPCode = thirdIdPCode
        }

        lastLoggedInProvider = providerName
    }

    /**
     * The keys below name both preference entries and keys read from callers' extra params or
     * credential maps. Changing one breaks the data saved by earlier runs or the callers that pass
     * it.
     */
    companion object {
        private const val TAG = "GamebaseAuth"

        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseAuth"

        private const val GUEST_PROVIDER_NAME = "guest"

        private const val PREF_GAMEBASE_TOKEN_KEY = "auth_gamebase_token"

        private const val PREF_LAST_LOGGED_IN_PROVIDER_KEY = "auth_last_logged_in_provider"

        private const val PREF_LAST_LOGGED_IN_THIRD_IDP_CODE_KEY =
            "auth_last_logged_in_third_idp_code"

        /**
         * Holds the extra params of the last successful IdP login, as JSON, for token logins.
         */
        private const val PREF_AUTH_EXTRA_PARAMS_KEY = "authExtraParams"

        private const val PREF_SUB_CODE_KEY = "gamebase_sub_code"

        /**
         * Together with CREDENTIAL_STORED_TOKEN_KEY, this is the key loginForLastLoggedIn reads
         * from a credential; the stored-token key's presence selects the token login.
         */
        private const val CREDENTIAL_PROVIDER_NAME_KEY = "provider_name"

        private const val CREDENTIAL_STORED_TOKEN_KEY = "gamebase_access_token"

        /**
         * A logout extra param; true resets the session locally without contacting the server or
         * the IdP.
         */
        private const val KEY_SKIP_EXPIRE_GAMEBASE_TOKEN = "skip_expire_gamebase_token"

        private const val KEY_SHOW_LOADING_ANIMATION = "show_loading_animation"

        private const val KEY_SKIP_IDP_LOGOUT = "skip_idp_logout"

        /**
         * Reports success whatever the IdP withdraw returned.
         */
        private fun onProviderLogout(callback: GamebaseCallback) {
            callback.onCallback(null)
        }

        /**
         * Maps the requester's result: on success the info and a null error, on failure a null
         * info and the exception.
         */
        private fun onRequestWithdrawalResult(
            callback: GamebaseDataCallback<TemporaryWithdrawalInfo>,
            withdrawalInfo: TemporaryWithdrawalInfo?, exception: GamebaseException?
        ) {
            if (Gamebase.isSuccess(exception)) {
                Logger.v(TAG, "requestTemporaryWithdrawal succeeded")
                callback.onCallback(withdrawalInfo, null)
            } else {
                Logger.w(TAG, "requestTemporaryWithdrawal failed : $exception")
                callback.onCallback(null, exception)
            }
        }

        /**
         * Passes null on success and the exception otherwise, logging each case.
         */
        private fun notifyCancelTemporaryWithdrawal(callback: GamebaseCallback, exception: GamebaseException?) {
            if (Gamebase.isSuccess(exception)) {
                Logger.v(TAG, "cancelTemporaryWithdrawal succeeded")
                callback.onCallback(null)
            } else {
                Logger.w(TAG, "cancelTemporaryWithdrawal failed : $exception")
                callback.onCallback(exception)
            }
        }

        /**
         * Runs the mapping login after a provider logout, whatever exception that logout returned.
         */
        private fun runAfterLogout(loginAction: Runnable, exception: GamebaseException?) {
            loginAction.run()
        }

        /**
         * Like runAfterLogout, it runs the action even when the logout reported an exception,
         * which is ignored.
         */
        private fun runOnSuccess(loginAction: Runnable, exception: GamebaseException?) {
            loginAction.run()
        }

        // Keeps tokens out of the log output
        private fun maskSecret(secret: String?): String {
            return if (secret == null) "null" else "****"
        }

        @JvmStatic
        fun getInstance(): GamebaseAuthImpl {
            return InstanceHolder.INSTANCE
        }
    }

    /**
     * The holder object is initialized on first access, so the instance is created lazily, once,
     * on the first getInstance call.
     */
    private object InstanceHolder {
        internal val INSTANCE = GamebaseAuthImpl()
    }

    /**
     * Sends a new IdP credential to be mapped onto the current account. Codes 110 and 101 are
     * passed through untouched. Code 3302 defers the provider logout by setting the skip flag;
     * other codes log the provider out at once.
     */
    private fun addMappingWithIdPCredential(
        activity: Activity,
        providerName: String,
        userId: String?,
        accessToken: String?,
        providerConfig: AuthProviderConfiguration,
        providerCredential: AuthProviderCredential,
        callback: GamebaseDataCallback<AuthToken>?
    ) {

        val thirdIdPCode = providerConfig.getThirdIdPCode()

        showLoadingIfNeeded(loadingController, activity, providerCredential.getAllParams())

        // Success and failure both end in this shared callback, after the wrapper hides the
        // indicator and handles the IdP cleanup.
        val addCallback = createAddMappingCallback(providerName, thirdIdPCode, callback)
        mappingRequester.addMapping(userId!!, accessToken!!, providerConfig, providerCredential,
            object : AuthMappingApi.AddMappingCallback {
                override fun onSuccess(authToken: AuthToken) {
                    hideLoading(loadingController)
                    addCallback.onSuccess(authToken)
                }

                override fun onFailure(authToken: AuthToken?, exception: GamebaseException?) {
                    hideLoading(loadingController)
                    if (exception != null) {
                        val exceptionCode = exception.getCode()
                        // These two codes skip the logout and LogoutManager, and go straight to
                        // the caller.
                        if (exceptionCode == 110 || exceptionCode == 101) {
                            addCallback.onFailure(authToken, exception)
                            return
                        }

                        when (exceptionCode) {
                            // The IdP session is kept here, and the next mapping-with-login call
                            // logs it out before its own IdP login.
                            3302 -> {
                                setSkipIdpLogout(true)
                            }

                            else -> {
                                if (authProviderManager != null) {
                                    authProviderManager!!.logoutProvider(
                                        activity, providerName, null
                                    )
                                }
                            }
                        }

                        // Called for every failure except 110 and 101, after the provider logout
                        // decision.
                        LogoutManager.handleException(exception)
                    }

                    addCallback.onFailure(authToken, exception)
                }
            })
    }

    /**
     * The forced form of addMappingWithIdPCredential: the forcing key is passed as mappingCode and
     * must not be null. Any failure other than 110 and 101 logs out the provider at once; no skip
     * flag is used here.
     */
    private fun addMappingWithIdPLogin(
        activity: Activity,
        providerName: String,
        userId: String?,
        accessToken: String?,
        mappingCode: String?,
        providerConfig: AuthProviderConfiguration,
        providerCredential: AuthProviderCredential,
        callback: GamebaseDataCallback<AuthToken>?
    ) {

        val thirdIdPCode = providerConfig.getThirdIdPCode()
        showLoadingIfNeeded(loadingController, activity, providerCredential.getAllParams())

        val addCallback: AuthMappingApi.AddMappingCallback =
            createAddMappingCallback(providerName, thirdIdPCode, callback)
        // userId, accessToken and mappingCode are all dereferenced with !! here.
        mappingRequester.addMappingForcibly(userId!!, accessToken!!,
                mappingCode!!, providerConfig, providerCredential,
            object : AuthMappingApi.AddMappingCallback {
                override fun onSuccess(authToken: AuthToken) {
                    hideLoading(loadingController)
                    addCallback.onSuccess(authToken)
                }

                override fun onFailure(authToken: AuthToken?, exception: GamebaseException?) {
                    hideLoading(loadingController)
                    if (exception != null) {
                        val exceptionCode = exception.getCode()
                        if (exceptionCode == 110 || exceptionCode == 101) {
                            addCallback.onFailure(authToken, exception)
                            return
                        }

                        if (authProviderManager != null) {
                            authProviderManager!!.logoutProvider(
                                activity, providerName, null
                            )
                        }
                        LogoutManager.handleException(exception)
                    }

                    addCallback.onFailure(authToken, exception)
                }
            })
    }

    /**
     * Builds the callback shared by all mapping flows. Success updates the session through
     * onAddMappingSuccess before telling the caller; failure only logs and forwards.
     */
    private fun createAddMappingCallback(
        providerName: String,
        thirdIdPCode: String?,
        callback: GamebaseDataCallback<AuthToken>?) = object : AuthMappingApi.AddMappingCallback {
            override fun onSuccess(authToken: AuthToken) {
                onAddMappingSuccess(providerName, authToken, thirdIdPCode)
                callback!!.onCallback(authToken, null)
            }

            // The log line dereferences the exception, so a failure reported with a null exception
            // throws here before the caller is called.
            override fun onFailure(authToken: AuthToken?, exception: GamebaseException?) {
                Logger.d(
                    TAG, "on AddMappingWithIdPCredential, exception.code=${exception!!.getCode()}"
                )
                callback!!.onCallback(authToken, exception)
            }
        }

    /**
     * Example: if the last provider is "guest" and provider "p" is mapped, "p" becomes the last
     * provider and the returned token the session. For any other last provider, the session stays
     * as it was and only its mapping list changes.
     */
    private fun onAddMappingSuccess(
        providerName: String, authToken: AuthToken, thirdIdPCode: String?
    ) {
        val lastLoggedInProviderName = getLastLoggedInProvider()
        if (!StringUtil.isNullOrEmpty(lastLoggedInProviderName) &&
                lastLoggedInProviderName.equals(
                        GUEST_PROVIDER_NAME, ignoreCase = true)) {
            saveLoginState(providerName, authToken, thirdIdPCode)
        }

        // After a guest promotion this targets the token just saved; otherwise it updates the
        // existing session's mapping list.
        getOrCreateAuthToken().setAuthMappingList(authToken.getAuthMappingList())
    }

    /**
     * Used after a mapping is removed. The session keeps its token but takes the server's new
     * mapping list, and the removed provider's IdP session is logged out.
     */
    private fun applyMappingListAndLogout(
        activity: Activity, providerName: String?, authToken: AuthToken
    ) {
        val mappingList = authToken.getAuthMappingList()
        getOrCreateAuthToken().setAuthMappingList(mappingList)
        authProviderManager!!.logoutProvider(activity, providerName, null)
    }
}
