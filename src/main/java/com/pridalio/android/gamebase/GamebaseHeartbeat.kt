/*
 * Sends a heartbeat request over the websocket every two minutes while a user is logged in and the
 * app is in the foreground, and turns some result codes into observer events. Token updates supply
 * the user id, access token, device key and extra info that each request carries. A valid token
 * starts a coroutine loop that waits, sends, then waits one interval. Background and foreground
 * callbacks stop and restart that loop. Responses go through handleHeartbeatResponse, which
 * publishes flagged codes to the ObserverManager and to listeners, or hands one code to
 * LogoutManager.
 */
package com.pridalio.android.gamebase

import android.util.Log

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.ContactStaticWrapper.AuthTokenCallback
import com.pridalio.android.gamebase.base.ApplicationStateMonitor.Listener as AppLifecycleListener
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.listener.HeartbeatListener
import com.pridalio.android.gamebase.listener.ObserverListener
import com.pridalio.android.gamebase.ApiResponse
import com.pridalio.android.gamebase.ResponseCallback
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.request.HeartbeatRequest
import com.pridalio.android.gamebase.util.GamebaseTaskScheduler
import com.pridalio.android.gamebase.utils.StringUtil as StringValidator

import java.util.concurrent.CopyOnWriteArraySet

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal class GamebaseHeartbeat(
    private val webSocket: GamebaseWebSocket,
    private val observerManager: ObserverManager
) : AuthTokenCallback, AppLifecycleListener {
    fun addListener(listener: HeartbeatListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: HeartbeatListener) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    /**
     * A transport exception ends handling after logging, so it never produces an observer event.
     * errorCode stays at the sentinel -1 unless one of the first two codes matches, and only then
     * is anything published. -4010003 returns before that point, so it reaches LogoutManager but
     * no observer.
     */
    private fun handleHeartbeatResponse(
        response: ApiResponse?,
        gamebaseException: GamebaseException?
    ) {
        if (gamebaseException != null) {
            Logger.v(TAG, "Request heartbeat socket error: " + Log.getStackTraceString(gamebaseException))
            return
        }

        Preconditions.checkNotNull(response, "response")
        if (response!!.isSuccess) {
            Logger.v(TAG, "Request heartbeat successful.")
        } else {
            Logger.v(TAG, "Request heartbeat failed (" + response.description() + ")")
        }

        var errorCode = -1
        var errorMessage: String? = null
        when (response.resultCode()) {
            -4010205 -> {
                errorCode = GamebaseError.newClientErrorCode(-4010205, "")
                errorMessage = "YOU ARE BANNED USER."
                // keeps the default text when no localized one can be read
                try {
                    errorMessage = GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                        .getLocalizedStringValue("ban_user_message")
                } catch (ignored: Exception) {
                }
            }
            -4010204 -> errorCode = GamebaseError.newClientErrorCode(
                -4010204, ""
            )
            -4010003 -> {
                LogoutManager.onHeartbeatFailure(response)
                return
            }
            else -> {}
        }

        // The message is attached only when non-empty, so a -4010204 event carries just its code
        // because errorMessage stays null.
        if (errorCode != -1) {
            val data = ObserverData.Builder(HEARTBEAT)
                .code(errorCode)
                .apply {
                    if (!StringValidator.isEmpty(errorMessage)) {
                        message(errorMessage)
                    }
                }
                .build()

            // Each event goes to the ObserverManager first, then to the local listeners.
            observerManager.publish(data)
            notifyObservers(data)
        }
    }

    /**
     * Only listeners that also implement ObserverListener are called. Iterating a
     * CopyOnWriteArraySet walks a snapshot, so adding or removing a listener during the loop does
     * not change this pass.
     */
    private fun notifyObservers(observerData: ObserverData) {
        var observer: HeartbeatListener
        for (listener in listeners) {
            observer = listener
            if (observer is ObserverListener) {
                observer.onUpdate(observerData)
            }
        }
    }

    private fun isTokenValid(token: AuthToken?): Boolean {
        return token != null && token.userId != null && token.accessToken != null
    }

    /**
     * The loop counts as running only while a job reference is held. stopSchedule clears it after
     * cancelling.
     */
    private val isStarted: Boolean
        get() = scheduleJob != null

    private fun requestHeartbeat() {
        Logger.d(TAG, "requestHeartbeat()")

        // The fields are read again on every tick, because a tick can run after logout or before a
        // device key exists. Missing data skips this tick only; the loop keeps running.
        val userId: String? = if (authToken != null) authToken!!.userId else null
        val token: String? = if (authToken != null) authToken!!.accessToken else null
        if ((userId == null) || (token == null) || (deviceId == null)) {
            Logger.d(TAG, "Login is required.")
            return
        }

        val request = HeartbeatRequest(userId, token, deviceId!!, additionalInfo ?: "")

        val callback = ResponseCallback { _, response, exception ->
            handleHeartbeatResponse(response, exception)
        }

        webSocket.request(request, callback)

        // The time is stored when the request is sent, not when the response arrives.
        // startSchedule uses it to continue the previous spacing.
        lastRequestTime = System.currentTimeMillis()
    }

    private fun resetLastRequestTime() {
        lastRequestTime = 0
    }

    private fun startSchedule() {
        Logger.d(TAG, "startSchedule()")

        // Registers for lifecycle events once a schedule begins, so backgrounding stops it and
        // foregrounding restarts it.
        AppLifecycleTracker.addListener(this)

        // extra margin on top of the time left until the next interval
        val extraDelay = 200L
        val current = System.currentTimeMillis()
        // Example: if the last request was 30000 ms ago, the delay is 120000 - 30000 + 200 = 90200
        // ms. After a reset, lastRequestTime is 0, the result is hugely negative and is clamped to
        // 0, so the first request goes out at once.
        var initialDelay = (IN_GAME_REQUEST_INTERVAL - (current - lastRequestTime))
            .plus(extraDelay)
        if (initialDelay < 0) {
            initialDelay = 0
        }

        // first request after the initial delay, then one per interval until cancelled
        scheduleJob = GamebaseTaskScheduler.schedule("startHeartbeatSchedule") {
            delay(initialDelay)
            while (true) {
                requestHeartbeat()
                delay(IN_GAME_REQUEST_INTERVAL)
            }
        }
    }

    private fun stopSchedule() {
        Logger.d(TAG, "stopSchedule()")

        if (scheduleJob != null) {
            // cancel() ends the loop at its next cancellable delay. Nulling the field lets a later
            // start() create a new job.
            scheduleJob!!.cancel()
            scheduleJob = null
        }
    }

    /**
     * stop() alone leaves the lifecycle registration in place, so a later foreground event would
     * restart the loop. Removing the listener prevents that.
     */
    fun cleanUp() {
        Logger.v(TAG, "cleanUp()")

        stop()
        AppLifecycleTracker.removeListener(this)
    }

    override fun onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()")

        stop()
    }

    override fun onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()")

        // This does nothing without a valid token, because start() checks it first.
        start()
    }

    /**
     * The new values are stored before validation. The token comparison ignores case. A changed
     * token on a running loop stops it and zeroes the last request time, so the restarted loop
     * sends immediately. An unchanged token leaves start() to report that it is already started.
     */
    override fun onTokenUpdate(token: AuthToken?, providerName: String?, thirdIdPCode: String?) {
        val oldToken = if (authToken != null) authToken!!.accessToken else null

        authToken = token
        this.deviceId = GamebaseSystemInfo.getInstance().deviceKey
        this.additionalInfo = thirdIdPCode

        if (isTokenValid(token) && (this.deviceId != null)) {
            val newToken = if (authToken != null) authToken!!.accessToken else null
            val isSame = (newToken?.equals(oldToken, ignoreCase = true) ?: (newToken == oldToken))

            if (isStarted && !isSame) {
                stop()
                resetLastRequestTime()
            }

            start()
        } else {
            stop()
        }
    }

    fun start() {
        if (isStarted) {
            Logger.v(TAG, "start(): Already started.")
            return
        }

        Logger.d(TAG, "start()")

        // Only the token is checked here. The device key is checked on each tick in
        // requestHeartbeat.
        if (!isTokenValid(authToken)) {
            Logger.d(TAG, "Login is required.")
            return
        }

        startSchedule()
    }

    fun stop() {
        Logger.d(TAG, "stop()")

        stopSchedule()
    }

    companion object {
        private const val TAG = "GamebaseHeartbeat"

        // observer data type of heartbeat results
        private const val HEARTBEAT = "heartbeat"

        private const val IN_GAME_REQUEST_INTERVAL: Long = 120 * 1000
    }

    /**
     * Kotlin runs initializers in declaration order, so this block runs before the property
     * initializers below. scheduleJob is still null here and stop() is not called.
     */
    init {
        Logger.v(TAG, "init()")
        resetLastRequestTime()

        if (isStarted) {
            this.stop()
        }
    }

    private var scheduleJob: Job? = null
    private var lastRequestTime: Long = 0

    private var authToken: AuthToken? = null
    private var deviceId: String? = null
    private var additionalInfo: String? = null

    /**
     * This is a set, so adding the same listener twice keeps a single entry.
     */
    private val listeners: CopyOnWriteArraySet<HeartbeatListener> = CopyOnWriteArraySet()
}
