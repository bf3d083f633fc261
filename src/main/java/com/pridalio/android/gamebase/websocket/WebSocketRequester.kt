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
 * The outcome of one request: c() a reply came (a() is it), b() it failed (d() is the error).
 */
class RequestResult(private val response: ApiResponse?, private val error: GamebaseException?) {
    fun a(): ApiResponse? = response
    fun b(): Boolean = error != null
    fun c(): Boolean = error == null && response != null
    fun d(): GamebaseException? = error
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
