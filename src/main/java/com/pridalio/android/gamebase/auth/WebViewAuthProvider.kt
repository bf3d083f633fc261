/*
 * Runs a web-page login for an IdP and turns its result into a credential. authorize keeps the
 * callback and starts the login activity for a result. onActivityResult is fed the host's result
 * and either reports a cancel or stores the token and hands the callback a credential. The stored
 * token is the only login state: isLoggedIn follows it, and logout and withdraw just clear it
 * locally.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.AuthProviderCredential
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

/**
 * An IdP signed in through its web page: the login activity opens the page at the console's
 * "loginUrl" and returns the token the page hands back, which the host passes on through
 * onActivityResult.
 */
abstract class WebViewAuthProvider : AuthProvider {
    private var providerName: String? = null
    private var providerToken: String? = null
    private var error: GamebaseException? = null
    /**
     * Pending login callback, set by authorize and cleared on the first matching result, so a
     * later result with the same request code is ignored.
     */
    private var loginCallback: AuthProvider.AuthFlowCallback? = null

    abstract fun getWebLoginActivityClass(): Class<out MemberWebViewLoginActivity>

    open fun getSubCodeParams(): Map<String, String> = emptyMap()

    open fun getSocialNetworkingParams(): Map<String, String> = emptyMap()

    override fun initialize(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration) {
        providerName = authProviderConfiguration.getProviderName()
    }

    protected fun setError(error: GamebaseException?) {
        this.error = error
    }

    override fun getLastException(): GamebaseException? = error

    override fun getProviderName(): String? = providerName

    override fun getProviderToken(): String? = providerToken

    override fun getUserId(): String? = null

    override fun getProfile(): AuthProviderProfile? = null

    override fun isLoggedIn(): Boolean = providerToken != null

    override fun authorize(activity: Activity, configuration: AuthProviderConfiguration, callback: AuthProvider.AuthFlowCallback?) {
        loginCallback = callback
        // A console config without a "loginUrl" entry leaves the extra null, and the activity then
        // opens about:blank; a value that is not a String fails the cast.
        val intent = Intent(activity, getWebLoginActivityClass())
            .putExtra(MemberWebViewLoginActivity.EXTRA_URL, configuration.getConsoleAdditionalInfo()["loginUrl"] as String?)
        activity.startActivityForResult(intent, REQUEST_CODE_WEB_LOGIN)
    }

    /**
     * No token back means the user closed the page: a cancel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = loginCallback
        // Results of other requests, or results arriving with no login pending, leave any pending
        // callback in place.
        if (requestCode != REQUEST_CODE_WEB_LOGIN || callback == null) {
            return
        }
        loginCallback = null
        val token = if (resultCode == Activity.RESULT_OK) data?.getStringExtra(MemberWebViewLoginActivity.EXTRA_TOKEN) else null
        if (token == null) {
            callback.onIntentRequired(null)
            return
        }
        providerToken = token
        // On duplicate keys the social networking params win over the sub-code params, and the
        // provider name and token set below win over both; for example {"x":"1"} plus {"x":"2"}
        // gives "2".
        val params = HashMap<String, Any?>(getSubCodeParams() + getSocialNetworkingParams())
        params[AuthProviderCredential.PROVIDER_NAME] = providerName
        params[AuthProviderCredential.ACCESS_TOKEN] = token
        callback.onSuccess(AuthProviderCredential(params), null)
    }

    override fun logout(activity: Activity?, logoutCallback: AuthProvider.LogoutCallback?) {
        providerToken = null
        logoutCallback?.onSuccess()
    }

    /**
     * As in logout, only the local token is cleared, and success is reported without any gateway
     * call.
     */
    override fun withdraw(activity: Activity?, loginCallback: AuthProvider.LoginCallback?) {
        providerToken = null
        loginCallback?.onSuccess()
    }

    companion object {
        const val REQUEST_CODE_WEB_LOGIN = 38294
    }
}
