/*
 * Supplies this module's authentication provider: each call to create returns a new
 * AppleIdAuthProvider instance.
 */
package com.pridalio.android.gamebase.auth.appleid

import androidx.annotation.Keep
import com.pridalio.android.gamebase.auth.appleid.provider.AppleIdAuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProvider
import kotlin.jvm.JvmStatic

@Keep
object AuthProviderFactory {

    @Keep
    @JvmStatic
    fun create(): AuthProvider {
        return AppleIdAuthProvider()
    }
}
