/*
 * Issues short-term tickets by sending an API request over the Gamebase WebSocket and suspending
 * the calling coroutine until the response callback fires. The three internal entry points differ
 * only in which ApiRequest they send, and all of them go through one private function. The result
 * pair holds either the ticket string with a null error, or a null ticket with a
 * GamebaseException. Each failure branch reports its error through that pair rather than by
 * throwing.
 */
package com.pridalio.android.gamebase.auth.ticket

import com.pridalio.android.gamebase.ErrorChecker
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.PurchaseApi.IssueShortTermTicketRequest
import com.pridalio.android.gamebase.PurchaseApi.IssueShortTermTicketWithoutLoginRequest
import com.pridalio.android.gamebase.ApiRequest
import com.pridalio.android.gamebase.ApiResponse
import com.pridalio.android.gamebase.ResponseCallback
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.socket.WebSocketConnection
import com.pridalio.android.gamebase.reportInternalError
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Gamebase API 호출에 대한 단기 토큰 발급 결과
 */
typealias ShortTermTicketIssuerResult = Pair<String?, GamebaseException?>

// GamebaseWebSocket 을 사용하여 단기 토큰을 발급받기 위한 도우미 함수

internal suspend fun issueTicketWithRequest(webSocket: GamebaseWebSocket?, tokenRequest: ShortTermsTicketRequestInfo, apiRequest: ApiRequest): ShortTermTicketIssuerResult {
    // The caller supplies a prebuilt request, so any ApiRequest can be sent through the same
    // response handling.
    return suspendIssueShortTermTicketInternal(webSocket, tokenRequest, apiRequest)
}

internal suspend fun issueTicketWithInfo(webSocket: GamebaseWebSocket?, tokenRequest: ShortTermsTicketRequestInfo): ShortTermTicketIssuerResult {
    // Builds the standard issue-ticket request from the same tokenRequest that is passed on for
    // logging.
    val apiRequest = IssueShortTermTicketRequest(tokenRequest)
    return suspendIssueShortTermTicketInternal(webSocket, tokenRequest, apiRequest)
}

/**
 * tokenRequest is read only for the userId in the log line; apiRequest alone decides what is sent.
 * Each branch below must call resume exactly once. A second resume throws IllegalStateException,
 * and a missing one leaves the caller suspended.
 */
private suspend fun suspendIssueShortTermTicketInternal(
    webSocket: GamebaseWebSocket?,
    tokenRequest: ShortTermsTicketRequestInfo,
    apiRequest: ApiRequest
): ShortTermTicketIssuerResult = suspendCoroutine { cont ->
    if (webSocket != null) {
        webSocket.request(apiRequest, object : ResponseCallback {
            override fun onResponse(socket: WebSocketConnection?, response: ApiResponse?, error: GamebaseException?) {
                Logger.v("ShortTermTicket", apiRequest.apiName + "(" + tokenRequest.userId + ") : " + response)

                // A transport-level error takes precedence. The response is inspected only when
                // ErrorChecker reports no error.
                if (!ErrorChecker.isError(error)) {
                    // Having neither an error nor a response is treated as an internal
                    // inconsistency. It is logged, reported and returned with code 8999.
                    if (response == null) {
                        val errorMessage = "GamebaseException is null but response is null, too!"
                        Logger.w("ShortTermTicket", errorMessage)
                        val gamebaseError = GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                            8999,
                            errorMessage
                        )
                        reportInternalError("suspendIssueShortTermTicketInternal", errorMessage, gamebaseError)
                        cont.resume(Pair(null, gamebaseError))
                    } else if (response.isSuccess) {
                        // A null parse result and a parsed object without a ticket both fall into
                        // the failure branch below.
                        val shortTermTicketInfo = ShortTermTicketInfo.fromJson(response.getResponseBody())

                        if (shortTermTicketInfo?.ticket == null) {
                            val errorMessage = "Failed to convert response to ShortTermTicketInfo VO.\nresponse : $response"
                            Logger.w("ShortTermTicket", errorMessage)
                            val gamebaseError = GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                                8999,
                                errorMessage
                            )
                            reportInternalError("suspendIssueShortTermTicketInternal", errorMessage, gamebaseError)
                            cont.resume(Pair(null, gamebaseError))
                        } else {
                            // The null check above smart-casts shortTermTicketInfo to non-null, so
                            // its ticket is returned with no error.
                            cont.resume(Pair(shortTermTicketInfo.ticket, null))
                        }
                    } else {
                        // For a non-success server response, the response is converted into an
                        // exception tagged with this domain and the API name, and the ticket is
                        // left null.
                        cont.resume(Pair(
                            first = null,
                            second = response.toGamebaseException("com.pridalio.android.gamebase.auth.ticket.ShortTermTicket", apiRequest.apiName)
                        ))
                    }
                } else {
                    Logger.w("ShortTermTicket", "webSocket.request() failed : $error")
                    // The transport error is passed back unchanged as the second element.
                    cont.resume(Pair(null, error))
                }
            }
        })
    } else {
        // Without a socket nothing is sent, and the coroutine resumes at once with an error.
        cont.resume(Pair(
            first = null,
            second = GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                8999,
                "'webSocket' is null"
            )
        ))
    }
}

internal suspend fun issueTicketWithSession(webSocket: GamebaseWebSocket?, tokenRequest: ShortTermsTicketRequestInfo): ShortTermTicketIssuerResult {
    // Follows the same flow as issueTicketWithInfo, but sends
    // IssueShortTermTicketWithoutLoginRequest built from tokenRequest.
    val apiRequest = IssueShortTermTicketWithoutLoginRequest(tokenRequest)
    return suspendIssueShortTermTicketInternal(webSocket, tokenRequest, apiRequest)
}
