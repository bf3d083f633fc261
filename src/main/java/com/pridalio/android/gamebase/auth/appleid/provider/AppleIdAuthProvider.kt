package com.pridalio.android.gamebase.auth.appleid.provider

import android.content.Context
import com.pridalio.android.gamebase.ParameterErrors
import com.pridalio.android.gamebase.auth.WebViewAuthProvider
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.AuthProviderConfiguration

/**
 * Do not directly use this class.
 * You must use AuthProviderFactory class to get instance of this class.
 *
 * @suppress
 */
class AppleIdAuthProvider : WebViewAuthProvider() {

    /**
     * The base provider launches this activity for the web login.
     */
    override fun getWebLoginActivityClass(): Class<out MemberWebViewLoginActivity> {
        return AppleIdWebLoginActivity::class.java
    }

    /**
     * Both parameter maps carry the same sub code under different keys, so keep them matching.
     */
    override fun getSubCodeParams(): Map<String, String> {
        return mapOf("sub_code" to "sign_in_with_apple_js")
    }

    override fun getSocialNetworkingParams(): Map<String, String> {
        return mapOf("socialNetworkingServiceSubCode" to "sign_in_with_apple_js")
    }

    override fun getAdapterVersion(): String {
        return AppleIdVersion.VERSION
    }

    override fun initialize(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration) {
        super.initialize(applicationContext, authProviderConfiguration)
        // Logs the version reported by getAdapterVersion().
        Logger.d("AuthAppleId", "Auth AppleId Adapter Version: $adapterVersion")
        // Without a service id at launching.app.idP.<providerName>.serviceId in the launching
        // info, the provider records an error and is not used.
        if (ParameterErrors.getValueByPath(authProviderConfiguration.getLaunchingInfo(), "launching.app.idP." + providerName + ".serviceId") == null) {
            setError(ParameterErrors.newNullParameterError("serviceId"))
        }
    }

}
