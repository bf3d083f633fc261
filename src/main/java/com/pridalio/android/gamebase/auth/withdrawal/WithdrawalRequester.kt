/*
 * Sends withdraw, temporary withdrawal and cancel requests over the web socket.
 * GamebaseErrorFactory turns each response into an error, tagged with this class's domain and an
 * API name. A null user id goes out as an empty string; a null token does too, except in withdraw,
 * which passes the token as given. Only the temporary withdrawal parses a body, into
 * TemporaryWithdrawalInfo.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseErrorFactory
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.PurchaseApi
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject

/**
 * Deletes the account at once (withdraw), or after a grace period that can still be canceled
 * (temporary withdrawal).
 */
internal class WithdrawalRequester(
    private val webSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String
) : Withdrawable, TemporaryWithdrawable {

    override fun requestWithdraw(userId: String?, accessToken: String?, callback: (GamebaseException?) -> Unit) {
        val request = PurchaseApi.WithdrawRequest(userId.orEmpty(), accessToken, serverApiVersion, appId)
        webSocket.request(request) { _, response, exception ->
            callback(GamebaseErrorFactory.fromResult(response, exception, DOMAIN, "withdraw"))
        }
    }

    override fun requestTemporaryWithdrawal(
        userId: String?, accessToken: String?,
        callback: (TemporaryWithdrawalInfo?, GamebaseException?) -> Unit
    ) {
        val request = PurchaseApi.TemporaryWithdrawalRequest(userId.orEmpty(), accessToken.orEmpty(), serverApiVersion, appId)
        webSocket.request(request) { _, response, exception ->
            val error = GamebaseErrorFactory.fromResult(response, exception, DOMAIN, "temporaryWithdrawal")
            // A derived error ends the call here, so the body is read only when fromResult found
            // no error.
            if (error != null) {
                callback(null, error)
                return@request
            }
            try {
                // Expects a response whenever no error was derived; a missing response or a body
                // that fails to parse lands in the catch below.
                callback(ValueObject.fromJson(response!!.getResponseBody(), TemporaryWithdrawalInfo::class.java), null)
            } catch (e: Exception) {
                // A parse failure is reported as an error of this domain with code 4, with the
                // cause attached.
                callback(null, GamebaseError.newError(DOMAIN, 4, e))
            }
        }
    }

    override fun cancelTemporaryWithdrawal(userId: String?, accessToken: String?, callback: (GamebaseException?) -> Unit) {
        val request = PurchaseApi.CancelTemporaryWithdrawalRequest(userId.orEmpty(), accessToken.orEmpty(), serverApiVersion, appId)
        webSocket.request(request) { _, response, exception ->
            callback(GamebaseErrorFactory.fromResult(response, exception, DOMAIN, "cancelTemporaryWithdrawal"))
        }
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdrawal"
    }
}
