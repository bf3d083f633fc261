/*
 * Each start runs one polling loop in GamebaseTaskScheduler, and stop cancels it, after which
 * start may begin a new loop. Only statuses that are non-null and came without an error reach the
 * listener.
 */
package com.pridalio.android.gamebase.launching

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener
import com.pridalio.android.gamebase.launchingcore.LaunchingClient
import com.pridalio.android.gamebase.util.GamebaseTaskScheduler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Polls the launching status every pollInterval ms and hands each one to the listener.
 */
class LaunchingScheduler(private val client: LaunchingClient, private val pollInterval: Long) {
    private var listener: LaunchingStatusUpdateListener? = null
    private var job: Job? = null

    fun setStatusUpdateListener(listener: LaunchingStatusUpdateListener?) {
        this.listener = listener
    }

    @Synchronized
    fun start() {
        // While a loop is running, start does nothing, so repeated starts never poll twice.
        if (job != null) {
            return
        }
        job = GamebaseTaskScheduler.schedule("LaunchingScheduler") {
            while (true) {
                // Waits before each request, so the first status comes no sooner than pollInterval
                // after start.
                delay(pollInterval)
                client.requestLaunchingStatus(GamebaseDataCallback<LaunchingStatus> { status, exception ->
                    if (exception == null && status != null) {
                        // The listener is read when each answer arrives, so a later
                        // setStatusUpdateListener applies to the answers after it.
                        listener?.onUpdate(status)
                    }
                })
            }
        }
    }

    @Synchronized
    fun stop() {
        job?.cancel()
        job = null
    }
}
