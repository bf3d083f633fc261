/*
 * Each create call returns a new AuthGoogle; @Keep stops shrinking from stripping the object and
 * the method.
 */
package com.pridalio.android.gamebase.auth.google

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.auth.AuthProvider

@Keep
object AuthProviderFactory {
    @Keep
    @JvmStatic
    fun create(): AuthProvider {
        return AuthGoogle()
    }
}
