/*
 * Asks for the user's account to be withdrawn and reports errors through the callback.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.base.GamebaseException

interface Withdrawable {
    fun requestWithdraw(userId: String?, accessToken: String?, callback: (GamebaseException?) -> Unit)
}
