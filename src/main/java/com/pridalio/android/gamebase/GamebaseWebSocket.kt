/*
 * Wraps one WebSocketClient behind a lazily created process-wide instance and routes connection
 * calls, requests, server pushes and launching-info updates through it. init must run first
 * because it builds the client from the URL list and disconnects any earlier one. Before that, the
 * other calls only log or do nothing, and isConnected reports false. request waits up to
 * timeoutMillis on a GamebaseAsyncTask and hands the outcome to the caller's callback.
 * handleMessage turns each incoming ApiResponse into ServerPushData for ReportManager.
 */
package com.pridalio.android.gamebase

import android.content.Context

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener
import com.pridalio.android.gamebase.ApiRequest
import com.pridalio.android.gamebase.ApiResponse
import com.pridalio.android.gamebase.protocol.ReconnectListener
import com.pridalio.android.gamebase.ResponseCallback
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.socket.ConnectCallback
import com.pridalio.android.gamebase.task.GamebaseAsyncTask
import com.pridalio.android.gamebase.websocket.WebSocketClient
import com.pridalio.android.gamebase.websocket.apiRequester
import com.pridalio.android.gamebase.websocket.requestWithTimeout

/**
 * Process-wide singleton. It receives launching-info updates as a LaunchingInfoUpdateListener and
 * forwards them to the current client.
 */
class GamebaseWebSocket : LaunchingInfoUpdateListener {
    companion object {
        private val TAG = "GamebaseWebSocket"

        @Volatile private var instance: GamebaseWebSocket? = null

        @JvmStatic fun getInstance(): GamebaseWebSocket {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = GamebaseWebSocket()
                    }
                }
            }

            return instance!!
        }
    }

    /**
     * Null until the first successful init and replaced by each later one, which is why every use
     * goes through a safe call.
     */
    private var client: WebSocketClient? = null
    /**
     * Read inside the async task, so a change applies to requests whose task has not yet started;
     * 10000L means a 10-second limit.
     */
    private var timeoutMillis: Long = 10000L

    /**
     * Reports failure by returning an error rather than throwing, and returns null on success; an
     * empty list leaves any existing client untouched.
     */
    fun init(context: Context, serverUrlList: List<String>): GamebaseException? {
        if (serverUrlList.isEmpty()) {
            val errorMessage = "serverUrlList is empty. Failed to initialize GamebaseWebSocket."
            Logger.w(TAG, errorMessage)
            return GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.GamebaseWebSocket",
                1,
                errorMessage
            )
        }

        // The old client is disconnected before the field is overwritten, so its socket is not
        // left open without a reference.
        client?.disconnect(null)
        client = WebSocketClient.Builder(context).setUrls(serverUrlList).build()

        return null
    }

    fun connect(request: ConnectCallback) {
        Logger.d(TAG, "connect()")

        client?.connect(request)
    }

    fun addListener(reconnectListener: ReconnectListener?) {
        // A null listener is ignored instead of being passed on to the client.
        reconnectListener ?: return
        client?.setReconnectListener(reconnectListener)
    }

    fun request(request: ApiRequest, callback: ResponseCallback?) {
        Logger.d(TAG, "request()")

        // This socket is captured now and handed to the callback, while the request itself goes
        // through whatever client the field holds when the task runs.
        val webSocket = client?.getSocket()
        if (webSocket == null) {
            Logger.e(TAG, "The request(${request.getApiId()}) ignored because 'webSocket' is null!!!")
            return
        }

        GamebaseAsyncTask.execute("GamebaseWebSocket.request(\"${request.getApiId()}\")") {
            // Sends the request through the current client and waits at most timeoutMillis for the result.
            val result =
                requestWithTimeout()
                    .invoke(timeoutMillis, apiRequester())
                    .invoke(
                        client,
                        request
                    )

            // Exceptions thrown by the caller's callback are caught and logged so they do not
            // escape the async task. If neither isSuccess() nor isFailure() holds, the callback is
            // not called.
            try {
                if (result.isSuccess()) {
                    callback?.onResponse(webSocket, result.response, null)
                } else if (result.isFailure()) {
                    callback?.onResponse(webSocket, null, result.error)
                }
            } catch(e: Exception) {
                e.printStackTrace()
                Logger.w(TAG, "Exception from 'callback' of request(${request.getApiId()}): ${e.message}")
            }
        }
    }

    fun handleMessage(response: ApiResponse) {
        Logger.d(TAG, "Message from server: ${response.getBody()}")

        val name = response.getName()
        val handlerType = response.getHandlerType()
        val data = response.getData()
        val featureId = response.getFeatureId()

        val reportType = response.isReportType()
        val reportInCP = response.isReportInCP()
        val enableAck = response.isEnableAck()
        val saveReport = response.isSaveReport()

        val membersList = response.getMembersList()
        val appToken = response.getAppToken()

        ServerPushData
            .Builder(name, data, handlerType, featureId)
            .setReportType(reportType)
            .setReportInCP(reportInCP)
            .setEnableAck(enableAck)
            .setSaveReport(saveReport)
            .setMembersList(membersList)
            .setAppToken(appToken)
            .apply {
                // Matching ignores case, so "AppKickout" also qualifies. That push is reported
                // twice: first as a copy renamed "appKickoutMessageReceived" with acknowledgement
                // off, then as the original.
                if (name.equals("appKickout", ignoreCase = true)) {
                    // The kick-out is also delivered as a separate message without acknowledgement.
                    val kickoutBuilder = ServerPushData.Builder.from(this, "appKickoutMessageReceived")
                    kickoutBuilder.setEnableAck(false)
                    ReportManager.getInstance().notifyServerPush(kickoutBuilder.build())
                }
            }
            .apply {
                // Runs after the kick-out copy, and the original keeps the enableAck value read
                // from the response.
                ReportManager.getInstance().notifyServerPush(build())
            }
    }

    fun disconnect() {
        Logger.i(TAG, "[WebSocket] disconnect")
        // The client reference is kept, so isConnected and later calls still reach the same
        // client.
        client?.disconnect(null)
    }

    /**
     * Logs an error and returns false when init has not run; otherwise reports the client's socket
     * state.
     */
    val isConnected: Boolean
        get() {
            client?.also {
                return it.isSocketConnected()
            } ?: run {
                Logger.e(TAG, "WebSocket instance is not initialized. Please initialize first.")
                return false
            }
        }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        client?.applyLaunchingInfo(launchingInfo)
    }
}
