/*
 * Adapts Facebook login to the AuthProvider interface, keeping per-login state in the fields
 * below. initialize must run first: it records failures in error instead of throwing, sets the app
 * id, client token, permissions and login behavior, and registers a LoginManager callback on a new
 * CallbackManager. authorize stores the flow callback and either refreshes an existing token or
 * starts an interactive login, whose result reaches the registered callback through
 * onActivityResult. On success a Graph "me" request loads profile fields, after which credential
 * and profile are stored and the stored callback is invoked once and cleared. logout and withdraw
 * both log out of the SDK and clear credential and profile.
 */
package com.pridalio.android.gamebase.auth.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.pridalio.android.gamebase.LoginCallbackAnnotation
import com.pridalio.android.gamebase.ParameterErrors
import com.pridalio.android.gamebase.reportInternalError
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.getManifestMetaData
import com.pridalio.android.gamebase.auth.facebook.profile.FacebookProfile
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.AuthProviderCredential

import org.json.JSONException
import org.json.JSONObject

/**
 * Facebook implementation of the AuthProvider.
 */
internal class AuthFacebook : AuthProvider {
    /**
     * The auth provider name of the FACEBOOK credentials.
     */
    private lateinit var providerName: String

    /**
     * Last failure from initialize; each successful initialize path overwrites it with null, and
     * getLastException returns it as is.
     */
    private var error: GamebaseException? = null
    /**
     * Set only after a successful profile request; logout and withdraw reset it to null.
     */
    private var credential: AuthProviderCredential? = null
    private var profile: FacebookProfile? = null

    private var permissions: List<String>? = null
    /**
     * Null until initialize completes, and onActivityResult drops results while it is null.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Set by authorize and cleared after one of the success, cancel or error handlers invokes it,
     * so each login flow notifies at most once; a null value also makes onActivityResult ignore
     * results.
     */
    @LoginCallbackAnnotation
    private var loginCallback: AuthProvider.AuthFlowCallback? = null

    override fun getAdapterVersion(): String {
        return "2.65.1"
    }

    override fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?) {
        Logger.d(TAG, "initialize()")

        // providerName is only assigned past these checks, so getProviderName must not be called
        // after an early return here.
        if (applicationContext == null) {
            error = ParameterErrors.newNullParameterError("applicationContext")
            return
        }

        if (authProviderConfiguration == null) {
            error = ParameterErrors.newNullParameterError("authProviderConfiguration")
            return
        }

        val facebookSdkVersion = FacebookSdk.getSdkVersion()
        Logger.d(TAG, "Auth Facebook Adapter Version: ${getAdapterVersion()}")
        Logger.d(TAG, "Facebook SDK Version: $facebookSdkVersion")

        providerName = authProviderConfiguration.providerName
        permissions = null

        // SDK debug output follows the configuration's Facebook setting.
        FacebookSdk.setIsDebugEnabled(authProviderConfiguration.getFacebookSetting())
        val additionalInfo = authProviderConfiguration.consoleAdditionalInfo
        // parsePermissions never returns null, so permissions is a non-null list from here on.
        permissions = parsePermissions(additionalInfo)

        Logger.i(TAG, "providerName: $providerName")
        Logger.i(TAG, "permission: $permissions")

        // An SDK setup failure returns before callbackManager is created, leaving no login
        // callback registered.
        error = initializeFacebookSdk(applicationContext, authProviderConfiguration)
        if (error != null) {
            return
        }

        // The flag is accepted as Boolean true or as the string "true" in any case, both forcing
        // WEB_ONLY login; for example "TRUE" switches behavior, while "yes" or an unreadable value
        // leaves it unchanged.
        if (additionalInfo.containsKey("enforce_app2web")) {
            try {
                val enforce_app2web: Boolean = additionalInfo["enforce_app2web"] as Boolean
                Logger.d(TAG, "enforce_app2web : $enforce_app2web")
                if (enforce_app2web) {
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY)
                }
            } catch (e: Exception) {
                // The value may also arrive as a string.
                try {
                    // Reached when the Boolean cast fails; a value that is neither Boolean nor
                    // String fails here too and is ignored.
                    val enforce_app2web_str: String? = additionalInfo["enforce_app2web"] as String?
                    Logger.d(TAG, "enforce_app2web : $enforce_app2web_str")
                    // Kotlin's nullable String.equals returns false for null, so a null value
                    // leaves behavior unchanged.
                    if (enforce_app2web_str.equals("true", ignoreCase = true)) {
                        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY)
                    }
                } catch (e2: Exception) {
                }
            }
        }

        // Created here and registered before any login can run; onActivityResult forwards activity
        // results into it.
        callbackManager = CallbackManager.Factory.create()
        registerCallback(callbackManager!!)
    }

    override fun isLoggedIn(): Boolean {
        return true
    }

    override fun getLastException(): GamebaseException? {
        return error
    }

    /**
     * Read from the SDK's current token, so it can be non-null even when this instance holds no
     * credential.
     */
    override fun getUserId(): String? {
        val accessToken = AccessToken.getCurrentAccessToken()

        return if (accessToken != null) accessToken.userId else null
    }

    /**
     * The activity is unused; the callback is notified synchronously right after local state is
     * cleared.
     */
    override fun logout(activity: Activity?, logoutCallback: AuthProvider.LogoutCallback?) {
        LoginManager.getInstance().logOut()
        credential = null
        profile = null

        logoutCallback?.onSuccess()
    }

    override fun authorize(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, loginCallback: AuthProvider.AuthFlowCallback?) {
        Logger.d(TAG, "Facebook login.")
        Logger.d(TAG, "additionalInfo:$authProviderConfiguration")

        // Permissions are re-parsed from this call's configuration, overriding those set in
        // initialize.
        permissions = parsePermissions(authProviderConfiguration.getAdditionalInfo())
        this.loginCallback = loginCallback

        // The assertion holds because parsePermissions always returns a list.
        refreshTokenAndLogin(activity, permissions!!)
    }

    /**
     * Same local effect as logout: the SDK session, credential and profile are cleared before
     * reporting success.
     */
    override fun withdraw(activity: Activity, loginCallback: AuthProvider.LoginCallback?) {
        LoginManager.getInstance().logOut()
        credential = null
        profile = null

        loginCallback?.onSuccess()
    }

    /**
     * Retrieve appropriate Facebook app id (client id).
     *
     * @param clientIdFromConfig      The client id from configuration map
     * @param clientIdFromXml The client id from the manifest
     * @return appropriate Facebook app id (client id) to be used
     */
    fun resolveClientId(clientIdFromConfig: String?, clientIdFromXml: String?): String? {
        // A null or empty configured id falls back to the manifest value; for example "" with
        // manifest "123" yields "123".
        return if (clientIdFromConfig == null || clientIdFromConfig.isEmpty()) clientIdFromXml else clientIdFromConfig
    }

    /**
     * Retrieve appropriate Facebook client token.
     *
     * @param consoleAdditionalInfo   the console additional information
     * @param clientTokenFromXml the client token from the manifest
     * @return appropriate Facebook client token to be used.
     */
    fun resolveClientToken(consoleAdditionalInfo: Map<String, Any?>, clientTokenFromXml: String?): String? {
        // The console value wins only when present and non-empty; for example
        // {"facebook_client_token": ""} returns the manifest token.
        val tokenFromServer: String? = if (consoleAdditionalInfo.containsKey(FACEBOOK_CLIENT_TOKEN_KEY)) consoleAdditionalInfo[FACEBOOK_CLIENT_TOKEN_KEY] as String? else null
        return if (tokenFromServer != null && tokenFromServer.isNotEmpty()) tokenFromServer else clientTokenFromXml
    }

    /**
     * Parse the permissions information which appeared in the console additional information.
     *
     * @param additionalInfo The console additional information
     * @return The string list of permission names
     */
    private fun parsePermissions(additionalInfo: Map<String, Any?>?): List<String> {
        // Used when no additional info exists or the permission entry is not a list.
        val defaultPermissions = listOf("public_profile", "email")

        if (additionalInfo == null) {
            return defaultPermissions
        }

        val permissionFromMap = additionalInfo[FACEBOOK_PERMISSION_KEY]
        // Non-string elements are dropped; for example ["email", 5] becomes ["email"], and an
        // empty list stays empty rather than using defaults.
        return if (permissionFromMap is List<*>) {
            permissionFromMap.filterIsInstance<String>()
        } else defaultPermissions
    }

    /**
     * Request a login with the refreshed access token.
     * If the access token does not exist, it will request a login.
     *
     * @param activity    An activity context
     * @param permissions A list of permissions
     */
    private fun refreshTokenAndLogin(activity: Activity, permissions: List<String>) {
        // With an existing token, a successful refresh goes straight to handleLoginSuccess without
        // showing login UI; a failed refresh falls back to interactive login.
        val previousAccessToken = AccessToken.getCurrentAccessToken()

        if (previousAccessToken != null) {
            AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                override fun OnTokenRefreshFailed(exception: FacebookException?) {
                    Logger.d(TAG, "OnTokenRefreshFailed: " + if (exception != null) exception.message else null)
                    // The interactive login result arrives later through onActivityResult and the
                    // registered callback.
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
                }

                override fun OnTokenRefreshed(accessToken: AccessToken?) {
                    Logger.d(TAG, "OnTokenRefreshed($accessToken)")
                    handleLoginSuccess(accessToken)
                }
            })
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
        }
    }

    /**
     * Cancellation is reported through onIntentRequired(null) instead of onError.
     */
    private fun handleLoginCanceled() {
        Logger.d(TAG, "Facebook login canceled.")
        if (loginCallback != null) {
            loginCallback!!.onIntentRequired(null)
            loginCallback = null
        }
    }

    private fun handleLoginError(exception: FacebookException?) {
        Logger.e(TAG, "Facebook login error.", exception)
        if (loginCallback != null) {
            // The Facebook exception, possibly null, is wrapped with error code 3009.
            loginCallback!!.onError(GamebaseError.newError("com.pridalio.android.gamebase.auth.facebook.AuthFacebook", 3009, exception))
            loginCallback = null
        }
    }

    private fun handleLoginSuccess(accessToken: AccessToken?) {
        Logger.d(TAG, "Facebook login success.")

        // A null token still continues into the profile request; credential then carries a null
        // token.
        val token = if (accessToken != null) accessToken.token else null
        val userId = if (accessToken != null) accessToken.userId else null

        // Only whether a token exists is logged, never its value.
        Logger.v(TAG, "Facebook token: " + if (token != null) "(hidden)" else null)
        Logger.v(TAG, "Facebook userId: $userId")

        // The profile request is asynchronous, so the login callback fires later from its
        // completion lambda.
        requestProfile(accessToken) { response, exception ->
            if (exception == null) {
                Logger.d(TAG, "Request profile successful")

                var profileData: JSONObject? = null
                if (response != null) {
                    profileData = response.jsonObject
                }

                // The credential is built even when no profile data came back.
                credential = AuthProviderCredential(providerName, token, null)
                // profile is not reset here, so when data is null or parsing fails the previously
                // stored profile, or null, is passed on.
                if (profileData != null) {
                    try {
                        profile = FacebookProfile(profileData)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                if (loginCallback != null) {
                    loginCallback!!.onSuccess(credential, profile)
                    loginCallback = null
                }
            } else {
                Logger.d(TAG, "Request profile error: $exception")
                handleLoginError(exception)
            }
        }
    }

    /**
     * Registers on the LoginManager singleton; the handlers reached from it all act on this
     * instance's loginCallback.
     */
    private fun registerCallback(callbackManager: CallbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val accessToken = result.accessToken
                handleLoginSuccess(accessToken)
            }

            override fun onCancel() {
                handleLoginCanceled()
            }

            override fun onError(error: FacebookException) {
                handleLoginError(error)
            }
        })
    }

    /**
     * Read from the SDK's current token rather than the stored credential.
     */
    override fun getProviderToken(): String? {
        val accessToken = AccessToken.getCurrentAccessToken()
        return if (accessToken != null) accessToken.token else null
    }

    override fun getProviderName(): String {
        return providerName
    }

    override fun getProfile(): AuthProviderProfile? {
        return profile
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode, ($data))")
        // Without a pending authorize flow, results are not forwarded to the CallbackManager.
        if (loginCallback == null) {
            Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
            return
        }

        if (callbackManager != null) {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * A null response yields a null exception, so the caller treats it as success with no profile
     * data.
     */
    private fun requestProfile(accessToken: AccessToken?, requestCallback: (GraphResponse?, FacebookException?) -> Unit) {
        Logger.d(TAG, "Request profile.")

        val request = GraphRequest.newMeRequest(accessToken) { _, response ->
            Logger.v(TAG, "Request profile completed($response)")
            var requestError: FacebookException? = null

            if (response != null) {
                val error = response.error
                // A response error without an exception is also passed on as success.
                requestError = if (error != null) error.exception else null
            }

            requestCallback(response, requestError)
        }

        val parameters = Bundle()
        // Restricts the "me" request to these profile fields.
        parameters.putString("fields", "id, name, email, gender, birthday")

        request.parameters = parameters
        request.executeAsync()
    }

    private fun initializeFacebookSdk(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration): GamebaseException? {
        // Manifest meta-data values are read first, then overridden by configuration through the
        // resolve functions.
        var manifestClientId: String? = getManifestMetaData(applicationContext, "com.facebook.sdk.ApplicationId", null, false).first as String?
        manifestClientId = resolveClientId(authProviderConfiguration.getAppId(), manifestClientId)

        var manifestClientToken: String? = getManifestMetaData(applicationContext, "com.facebook.sdk.ClientToken", null, false).first as String?
        manifestClientToken = resolveClientToken(authProviderConfiguration.consoleAdditionalInfo, manifestClientToken)

        try {
            // A missing id in both configuration and manifest yields error code 3999, reported
            // internally and returned without touching the SDK.
            if (manifestClientId == null) {
                val e = GamebaseError.newError("com.pridalio.android.gamebase.auth.facebook.AuthFacebook", 3999)
                reportInternalError("AuthFacebook.initializeFacebookSdk", "clientId == null", e)
                return e
            }

            Logger.v(TAG, "Facebook clientId: $manifestClientId")

            FacebookSdk.setApplicationId(manifestClientId)
            // An empty or missing token is skipped, leaving the SDK's own value in place.
            if (manifestClientToken != null && manifestClientToken.isNotEmpty()) {
                Logger.v(TAG, "Facebook clientToken: $manifestClientToken")
                FacebookSdk.setClientToken(manifestClientToken)
            }

            // Runs only after the application id and client token are set.
            FacebookSdk.sdkInitialize(applicationContext)
        } catch (exception: Exception) {
            // Both Exception and Error from SDK setup are wrapped with code -1 and returned
            // instead of thrown.
            return GamebaseException("com.facebook.FacebookSdk", -1, "Exception from FacebookSdk.sdkInitialize", exception)
        } catch (error: Error) {
            return GamebaseException("com.facebook.FacebookSdk", -1, "Exception from FacebookSdk.sdkInitialize", error)
        }

        return null
    }

    companion object {
        /**
         * Key in consoleAdditionalInfo holding a client token that takes precedence over the
         * manifest.
         */
        internal const val FACEBOOK_CLIENT_TOKEN_KEY = "facebook_client_token"
        /**
         * Key in additional info whose list value replaces the default permissions.
         */
        private const val FACEBOOK_PERMISSION_KEY = "facebook_permission"

        private const val TAG = "AuthFacebook"
    }
}
