package com.pridalio.android.gamebase.auth.facebook

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.auth.AuthProvider

import kotlin.jvm.JvmStatic

/**
 * A factory that creates the Facebook AuthProvider implementation.
 */
@Keep
object AuthProviderFactory {
    @Keep
    @JvmStatic
    fun create(): AuthProvider {
        return AuthFacebook()
    }
}
