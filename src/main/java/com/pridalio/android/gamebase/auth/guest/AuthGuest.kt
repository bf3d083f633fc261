/*
 * Guest login with no UI: authorize marks the provider logged in and reports success at once, with
 * a credential built from the guest access token that AuthProviderManager supplies. The only state
 * is the loggedIn flag, which gates getProviderToken and is cleared by logout and withdraw; both
 * succeed locally without a gateway call. No user id, profile or error is ever produced, and
 * initialize and onActivityResult do nothing.
 */
package com.pridalio.android.gamebase.auth.guest

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.AuthProviderCredential
import com.pridalio.android.gamebase.auth.AuthProviderManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

/**
 * The guest IdP: no sign-in screen, the device's own key is the credential.
 */
internal class AuthGuest : AuthProvider {
    private var loggedIn = false

    override fun getProviderName(): String = AuthProvider.GUEST

    override fun initialize(context: Context?, configuration: AuthProviderConfiguration?) {}

    override fun getAdapterVersion(): String = "2.65.1"

    override fun authorize(activity: Activity?, configuration: AuthProviderConfiguration?, callback: AuthProvider.AuthFlowCallback?) {
        loggedIn = true
        callback?.onSuccess(AuthProviderCredential(AuthProvider.GUEST, AuthProviderManager.getGuestAccessToken(), null), null)
    }

    override fun isLoggedIn(): Boolean = loggedIn

    /**
     * The token is fetched again on each call rather than kept, so it reflects whatever
     * AuthProviderManager returns now.
     */
    override fun getProviderToken(): String? = if (loggedIn) AuthProviderManager.getGuestAccessToken() else null

    override fun getUserId(): String? = null

    override fun getProfile(): AuthProviderProfile? = null

    override fun withdraw(activity: Activity?, loginCallback: AuthProvider.LoginCallback?) {
        loggedIn = false
        loginCallback?.onSuccess()
    }

    override fun logout(activity: Activity?, logoutCallback: AuthProvider.LogoutCallback?) {
        loggedIn = false
        logoutCallback?.onSuccess()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun getLastException(): GamebaseException? = null
}
