package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Passes launching info updates on to its observers while it is enabled; the settings switch turns
 * it off and on.
 */
class EventBus : LaunchingInfoUpdateListener {
    private val observers = CopyOnWriteArrayList<LaunchingInfoUpdateListener>()

    @Volatile
    private var enabled = true

    fun register(observer: LaunchingInfoUpdateListener) {
        observers.addIfAbsent(observer)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean = enabled

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        if (enabled) {
            observers.forEach { it.onLaunchingInfoUpdate(launchingInfo) }
        }
    }
}
