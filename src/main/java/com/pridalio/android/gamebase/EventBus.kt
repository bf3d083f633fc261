package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Passes launching info updates on to its observers while it is enabled; the settings switch turns
 * it off and on.
 */
class EventBus {
    private val observers = CopyOnWriteArrayList<LaunchingInfoObserver>()

    @Volatile
    private var enabled = true

    fun register(observer: LaunchingInfoObserver) {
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
