/*
 * Adapts Google Sign-In to the AuthProvider interface. initialize builds GoogleSignInOptions and a
 * client, and authorize rebuilds the client against the activity and tries a silent sign-in. If
 * that fails, authorize launches the interactive sign-in intent, whose result comes back through
 * onActivityResult. On success, handleSignInAccount turns the server auth code into a credential
 * and a GoogleProfile for the stored callback. logout and withdraw sign out or revoke access and
 * pass the task outcome to callback adapters. initialize must succeed first, because the options,
 * the client and providerName are lateinit and are read later.
 */
package com.pridalio.android.gamebase.auth.google

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.pridalio.android.gamebase.LoginCallbackAnnotation
import com.pridalio.android.gamebase.ParameterErrors
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.auth.google.profile.GoogleProfile
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.AuthProviderCredential

class AuthGoogle : AuthProvider {
    /**
     * This is assigned only after the null checks in initialize pass. Reading it earlier, as
     * getProviderName or handleSignInAccount do, throws UninitializedPropertyAccessException.
     */
    private lateinit var providerName: String

    /**
     * The options are built once in initialize and reused by authorize to build an activity-bound
     * client.
     */
    private lateinit var googleSignInOptions: GoogleSignInOptions
    private lateinit var googleSignInClient: GoogleSignInClient

    /**
     * This holds a value only between authorize and clearLoginState. It launches the sign-in
     * intent and hosts the error dialog.
     */
    private var activity: Activity? = null
    private var credential: AuthProviderCredential? = null

    /**
     * A non-null value marks a login flow in progress. onActivityResult drops results while it is
     * null.
     */
    @LoginCallbackAnnotation
    private var loginCallback: AuthProvider.AuthFlowCallback? = null
    private var profile: GoogleProfile? = null

    /**
     * This records why initialize returned early. getLastException exposes it.
     */
    private var initError: GamebaseException? = null

    /**
     * This logs each Google task's completion as Success, Cancel or Failed via getTaskStatus.
     */
    private val taskResultLogger = { task: Task<*> -> Logger.d(TAG, "task result(${task.getTaskStatus()})") }

    /**
     * This gives attachCallback one callback shape for both logout (LogoutCallback) and withdraw
     * (LoginCallback).
     */
    private interface AuthCallback {
        fun onSuccess()

        fun onError(error: GamebaseException)

        fun onCanceled()
    }

    /**
     * This maps AuthCallback.onCanceled to LogoutCallback.onCancel. The other two events pass
     * straight through.
     */
    private class LogoutCallbackAdapter(
        private val callback: AuthProvider.LogoutCallback
    ) : AuthCallback {
        override fun onSuccess() {
            callback.onSuccess()
        }

        override fun onCanceled() {
            callback.onCancel()
        }

        override fun onError(error: GamebaseException) {
            callback.onError(error)
        }

    }

    /**
     * withdraw reports through a LoginCallback, so this adapter forwards to that type instead.
     */
    private class WithdrawCallbackAdapter(
        private val callback: AuthProvider.LoginCallback
    ) : AuthCallback {
        override fun onSuccess() {
            callback.onSuccess()
        }

        override fun onCanceled() {
            callback.onCancel()
        }

        override fun onError(error: GamebaseException) {
            callback.onError(error)
        }

    }


    override fun getAdapterVersion(): String {
        return "2.65.1"
    }

    override fun isLoggedIn(): Boolean {
        return true
    }

    override fun getUserId(): String? {
        return profile?.getUserId()
    }

    override fun getProviderName(): String? {
        return providerName
    }

    override fun getProfile(): AuthProviderProfile? {
        return profile
    }

    override fun getProviderToken(): String? {
        return null
    }

    /**
     * Only errors recorded by initialize are returned here. Sign-in and logout errors go to
     * callbacks instead.
     */
    override fun getLastException(): GamebaseException? {
        return initError
    }

    /**
     * Each early return leaves the options and client unset, so a later authorize would fail on
     * the lateinit access.
     */
    override fun initialize(applicationContext: Context?, configuration: AuthProviderConfiguration?) {
        Logger.d(TAG, "initialize()")

        if (applicationContext == null) {
            initError = ParameterErrors.newNullParameterError("applicationContext")
            return
        }
        if (configuration == null) {
            initError = ParameterErrors.newNullParameterError("authProviderConfiguration")
            return
        }

        // This value is read only to be logged.
        val googlePlayServiceVersion = applicationContext.resources.getInteger(R.integer.google_play_services_version)
        Logger.d(TAG, "Auth Google Adapter Version: ${getAdapterVersion()}")
        Logger.d(TAG, "Google Play Service Version: $googlePlayServiceVersion")

        providerName = configuration.providerName

        val clientId = configuration.clientId
        // A null clientId and an empty one are both rejected.
        if (clientId.isNullOrEmpty()) {
            initError = ParameterErrors.newEmptyParameterError("clientId")
            return
        }

        Logger.i(TAG, "clientId: $clientId")

        // The same clientId is requested for both the ID token and the server auth code. Only the
        // server auth code later becomes the credential.
        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(clientId)
            .requestServerAuthCode(clientId)

        // scope
        try {
            // An entry such as scope = ["email", "profile"] logs " email profile" and requests
            // both scopes. Any exception in this block, including a failed cast, is swallowed, so
            // the default sign-in scopes are kept.
            val providerOption = configuration.consoleAdditionalInfo
            if (providerOption.containsKey("scope")) {
                val option = providerOption["scope"] as List<String>?
                val logText = StringBuilder()
                logText.append("Google Sign-in Scopes(from Gamebase Console) :")
                if (option != null) {
                    for (text in option) {
                        logText.append(" ").append(text)
                        builder.requestScopes(Scope(text))
                    }
                }
                Logger.v(TAG, logText.toString())
            }
        } catch (e: Exception) {
            // ignore
        }

        val gso = builder.build()

        // This first client is bound to the application context. authorize replaces it with one
        // bound to the activity.
        val googleSignInClient = GoogleSignIn.getClient(applicationContext, gso)
        this.googleSignInClient = googleSignInClient
        googleSignInOptions = gso
    }

    /**
     * With an activity, Play Services availability is checked and the callback waits for the
     * sign-out task. Without one, success is reported at once and the task outcome is only logged.
     */
    override fun logout(appCompatActivity: Activity?, logoutCallback: AuthProvider.LogoutCallback?) {
        Logger.d(TAG, "logout()")

        if (appCompatActivity != null) {
            if (!isPlayServicesAvailable(appCompatActivity)) {
                logoutCallback?.onError(createPlayServicesError())
                clearCredentials()
                return
            }
            // attachCallback returns the same task, so the result logger also runs. A null
            // logoutCallback leaves only the logger attached.
            googleSignInClient.signOut().attachCallback(logoutCallback?.wrapLogoutCallback())?.addOnCompleteListener { task -> taskResultLogger(task) }
        } else {
            googleSignInClient.signOut().addOnCompleteListener { task -> taskResultLogger(task) }
            clearCredentials()
            logoutCallback?.onSuccess()
            return
        }

        // This runs right after the asynchronous sign-out starts, before the callback can fire.
        clearCredentials()
    }
    //[END logout]

    // [START logout for withdraw]
    override fun withdraw(appCompatActivity: Activity, loginCallback: AuthProvider.LoginCallback?) {
        Logger.d(TAG, "withdraw()")

        // Unlike logout, withdraw always has an activity, so the availability check always runs.
        if (!isPlayServicesAvailable(appCompatActivity)) {
            loginCallback?.onError(createPlayServicesError())
            clearCredentials()
            return
        }

        // 이전에 인증 받은 App에 대해 취소
        googleSignInClient.revokeAccess()
            .attachCallback(loginCallback?.wrapWithdrawCallback())
            ?.addOnCompleteListener { task ->
                taskResultLogger(task)
            }

        // Credentials are cleared at once, whether or not the revocation later succeeds.
        clearCredentials()
    }
    // [END logout for withdraw]

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RC_SIGN_IN results are handled. Other request codes, RC_SIGN_IN_EXCEPTION from the
        // error dialog among them, fall through with no action.
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode, ${data?.toString() ?: "null"})")

        // [START resolve activity result for call login(loadingView)]
        if (loginCallback == null) {
            // A result that arrives after clearLoginState, or without an authorize call, is
            // dropped here.
            Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
            return
        }

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent()
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            Logger.d(TAG, "handleSignInResult: ${task.isSuccessful}")

            try {
                // Signed in successfully
                val accountResult = task.getResult(ApiException::class.java)
                // getResult throws ApiException when the intent carries a failure, which sends the
                // flow to handleSignInError instead of here.
                handleSignInAccount(accountResult)
            } catch (apiException: ApiException) {
                Logger.w(TAG, "signInResult failed.")
                handleSignInError(apiException)
            }
        }
        // [END resolve activity result for call login(loadingView)]
    }

    /**
     * This overwrites any earlier activity and callback, so only the latest caller gets the
     * result.
     */
    override fun authorize(
        appCompatActivity: Activity,
        configuration: AuthProviderConfiguration,
        loginCallback: AuthProvider.AuthFlowCallback?
    ) {
        Logger.d(TAG, "login()")

        activity = appCompatActivity
        this.loginCallback = loginCallback

        // Credential setup
        val googleSignInClient = GoogleSignIn.getClient(appCompatActivity, googleSignInOptions)
        // The rebuilt client replaces the one from initialize and is used by logout and withdraw
        // too.
        this.googleSignInClient = googleSignInClient

        // [START signInSilently] It is able to log in automatically if already logged in with Google.
        with(googleSignInClient) {
            trySilentSignIn()
        }
        // [END signInSilently]
    }

    //[START signIn]
    private fun startSignInIntent() {
        // If activity is null, nothing is launched and the callback is never invoked.
        Logger.d(TAG, "try loginWithView")

        activity?.startActivityForResult(googleSignInClient.signInIntent, RC_SIGN_IN)
    }
    //[END signIn]

    //[START finish_login_flow]
    private fun clearLoginState() {
        // This ends the login flow, so later activity results are ignored by onActivityResult.
        loginCallback = null
        activity = null
    }
    //[END finish_login_flow]

    private fun clearCredentials() {
        // Only the cached credential and profile are cleared. The login callback and activity are
        // left alone.
        credential = null
        profile = null
    }

    /**
     * The message is appended to error code 10 under this adapter's domain.
     */
    private fun createPlayServicesError(): GamebaseException = GamebaseError.newErrorWithAppendMessage(
        DOMAIN,
        10,
        "Google Play Service is not available. User can update or repair google play service."
    )

    /**
     * Google Play Service 사용가능 여부를 검증합니다.
     */
    private fun isPlayServicesAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS

    /**
     * A completed silent sign-in goes to handleSignInAccount. A null account or an ApiException
     * falls back to the interactive intent. The success log line is written before the result is
     * checked.
     */
    private fun trySilentSignIn() {
        Logger.d(TAG, "signIn()")

        with(googleSignInClient) {
            this.silentSignIn().addOnCompleteListener { task ->
                try {
                    Logger.d(TAG, "silentSignIn success")
                    // getResult throws ApiException when the silent attempt failed, for example
                    // when no account was signed in before.
                    task.getResult(ApiException::class.java)?.let {
                        // Silent Sign-in success
                        handleSignInAccount(it)
                    } ?: Unit.let {
                        startSignInIntent()
                    }
                } catch (apiException: ApiException) {
                    Logger.v(
                        TAG,
                        "silentSignIn not worked :" + CommonStatusCodes.getStatusCodeString(apiException.statusCode) +
                                " Try authorize with view."
                    )
                    startSignInIntent()
                }
            }
        }
    }

    //[START resolve activity result for call login(loadingView)]
    private fun handleSignInAccount(account: GoogleSignInAccount) {
        // Get account information
        logAccountDetails(account)
        // This is null when the server auth code was not requested. That case becomes error 3999
        // below.
        val serverAuthCode = account.serverAuthCode

        // [START] LoginCallback
        serverAuthCode?.let { authCode ->
            // Signed in successfully
            AuthProviderCredential(providerName, authCode).also {
                // This credential pairs the provider name with the one-time server auth code.
                credential = it
            }

            // profile is assigned inside this block, so the ID and photo URL set after it still
            // land on the same object.
            GoogleProfile().also {
                it.setDisplayName(account.displayName)
                it.setGivenName(account.givenName)
                it.setFamilyName(account.familyName)
                it.setEmail(account.email)
                profile = it
                it.setUserId(account.id)
                account.photoUrl?.also { uri ->
                    profile?.setPhotoUrl(uri.toString())
                }
            }

            // Both arguments are the fields just set, so neither is null here.
            loginCallback?.onSuccess(credential, profile)
        } ?: Unit.let {
            // This branch runs only when serverAuthCode is null. No credential or profile is
            // stored then.
            val warnMessage = "Google serverAuthCode is null. Set GoogleSignInOptions.Builder.requestServerAuthCode()"
            Logger.w(TAG, warnMessage)

            loginCallback?.onError(
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3999,
                    warnMessage
                )
            )
        }

        // This runs in both branches, so a single flow reports once and then detaches.
        clearLoginState()
        // [END] LoginCallback
    }

    /**
     * getErrorDialog can return null, and then nothing is shown. Any result from the dialog uses
     * RC_SIGN_IN_EXCEPTION.
     */
    private fun showErrorDialog(statusCode: Int) {
        activity?.let { activity ->
            GoogleApiAvailability.getInstance().getErrorDialog(activity, statusCode, RC_SIGN_IN_EXCEPTION)?.also { dialog ->
                dialog.show()
            }
        }
    }

    /**
     * A user cancel is reported as onIntentRequired(null) rather than an error. Every other status
     * code becomes error 3009 and may show a Play Services dialog.
     */
    private fun handleSignInError(e: ApiException) {
        with(e) {
            val resultStatusCode = this.statusCode
            val resultStatusMessage = GoogleSignInStatusCodes.getStatusCodeString(resultStatusCode)
            Logger.v(TAG, "resultStatusCode: $resultStatusCode")
            Logger.v(TAG, "resultStatusMessage: $resultStatusMessage")

            if (resultStatusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                loginCallback?.onIntentRequired(null)
                clearLoginState()
            } else {
                loginCallback?.onError(toGamebaseException(e))
                // The dialog needs the activity, which clearLoginState drops.
                showErrorDialog(resultStatusCode)
                clearLoginState()
            }
        }
    }

    /**
     * The outer error carries code 3009 and the readable status name. The cause keeps the raw
     * Google status code under the GoogleSignInStatusCodes class name.
     */
    private fun toGamebaseException(e: ApiException): GamebaseException = GamebaseError.newErrorWithAppendMessage(
        DOMAIN,
        3009,
        GoogleSignInStatusCodes.getStatusCodeString(e.statusCode),
        GamebaseException(
            GoogleSignInStatusCodes::class.java.canonicalName,
            e.statusCode,
            e
        )
    )
    //[END resolve activity result for call login(loadingView)]

    companion object {
        private const val TAG = "AuthGoogle"

        private const val DOMAIN = "com.pridalio.android.gamebase.auth.google.AuthGoogle"

        // This request code links startSignInIntent to the check in onActivityResult.
        private const val RC_SIGN_IN = 1000

        private const val RC_SIGN_IN_EXCEPTION = 1001

        // Success is tested first. A task that is neither successful nor canceled, even an
        // unfinished one, reads as "Failed".
        private fun Task<*>.getTaskStatus(): String = when {
            this.isSuccessful -> "Success"
            this.isCanceled -> "Cancel"
            else -> "Failed"
        }

        // Profile fields are logged in full, but each token only as null or "(hidden)".
        private fun logAccountDetails(account: GoogleSignInAccount) {
            Logger.v(TAG, "personName: ${account.displayName}")
            Logger.v(TAG, "personGivenName: ${account.givenName}")
            Logger.v(TAG, "personFamilyName: ${account.familyName}")
            Logger.v(TAG, "personEmail: ${account.email}")
            Logger.v(TAG, "personId: ${account.id}")
            Logger.v(TAG, "personPhoto: ${account.photoUrl}")
            // Tokens are not written to the log.
            Logger.v(TAG, "idToken: ${if (account.idToken == null) "null" else "(hidden)"}")
            Logger.v(TAG, "serverAuthCode: ${if (account.serverAuthCode == null) "null" else "(hidden)"}")
        }

        // The same task is returned, so callers can chain more listeners. A failure of any kind
        // becomes error 3009 under this adapter's domain.
        private fun Task<*>.attachCallback(callback: AuthCallback?): Task<*>? = this.also {
            it.addOnSuccessListener { callback?.onSuccess() }
                .addOnCanceledListener { callback?.onCanceled() }
                .addOnFailureListener { exception ->
                    callback?.let {
                        it.onError(GamebaseError.newError(DOMAIN, 3009, exception))
                    }
                }
        }

        // This lets logout pass its LogoutCallback to attachCallback.
        private fun AuthProvider.LogoutCallback.wrapLogoutCallback(): AuthCallback =
            LogoutCallbackAdapter(this)

        // This lets withdraw pass its LoginCallback to attachCallback.
        private fun AuthProvider.LoginCallback.wrapWithdrawCallback(): AuthCallback =
            WithdrawCallbackAdapter(this)
    }
}
