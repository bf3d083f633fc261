/*
 * Requests or cancels a temporary withdrawal. The request's callback gets withdrawal info or an
 * exception; the cancel's callback gets only an exception.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseException

interface TemporaryWithdrawable {
    fun requestTemporaryWithdrawal(
        userId: String?, accessToken: String?,
        callback: (TemporaryWithdrawalInfo?, GamebaseException?) -> Unit
    )

    fun cancelTemporaryWithdrawal(userId: String?, accessToken: String?, callback: (GamebaseException?) -> Unit)
}
