/*
 * Each create call returns a new AuthGuest; @Keep stops shrinking from stripping the object and
 * the method.
 */
package com.pridalio.android.gamebase.auth.guest

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.auth.AuthProvider

@Keep
object AuthProviderFactory {
    @Keep
    @JvmStatic
    fun create(): AuthProvider {
        return AuthGuest()
    }
}
