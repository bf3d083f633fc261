package com.pridalio.android.gamebase.websocket

import com.pridalio.android.gamebase.ApiRequest
import com.pridalio.android.gamebase.ApiResponse
import com.pridalio.android.gamebase.ResponseCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

private const val DOMAIN = "com.pridalio.android.gamebase.websocket.WebSocketRequester"

/**
 * The outcome of one request: isSuccess() a reply came (response is it), isFailure() it failed
 * (error is the error).
 */
class RequestResult(val response: ApiResponse?, val error: GamebaseException?) {
    fun isFailure(): Boolean = error != null
    fun isSuccess(): Boolean = error == null && response != null
}

typealias Requester = (WebSocketClient?, ApiRequest) -> RequestResult

private val requestExecutor = Executors.newCachedThreadPool()

/**
 * Sends the request through the client and waits for its reply, matched by transaction id.
 */
fun apiRequester(): Requester = { client, request ->
    if (client == null) {
        RequestResult(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 110, "The WebSocket client is null."))
    } else {
        val latch = CountDownLatch(1)
        var result = RequestResult(null, null)
        client.sendTransaction(request, ResponseCallback { _, response, exception ->
            result = RequestResult(response, exception)
            latch.countDown()
        })
        latch.await()
        result
    }
}

/**
 * The requester, bounded: no reply within the timeout gives error 101 (socket timeout).
 */
fun requestWithTimeout(): (Long, Requester) -> Requester = { timeoutMillis, requester ->
    { client, request ->
        val future = requestExecutor.submit<RequestResult> { requester(client, request) }
        try {
            future.get(timeoutMillis, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
            future.cancel(true)
            RequestResult(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 101, "${request.getApiId()} timed out.", e))
        }
    }
}
