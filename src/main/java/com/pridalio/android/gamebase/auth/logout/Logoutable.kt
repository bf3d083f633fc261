/*
 * Logs a user out remotely and reports the outcome through the callback's exception argument.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.base.GamebaseException

interface Logoutable {
    fun requestLogout(userId: String?, accessToken: String?, callback: (GamebaseException?) -> Unit)
}
