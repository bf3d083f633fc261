/*
 * Relays app foreground and background transitions from ApplicationStateMonitor to a set of
 * registered listeners. startTracking must run first: it registers the Application with the
 * monitor and subscribes this object. After that, each transition is fanned out to every non-null
 * listener in the set. The set uses its own lock for adding, for removing and for the snapshot
 * taken before each fan-out.
 */
package com.pridalio.android.gamebase

import android.app.Application
import com.pridalio.android.gamebase.base.ApplicationStateMonitor
import com.pridalio.android.gamebase.base.log.Logger
import java.util.Collections

internal object AppLifecycleTracker : ApplicationStateMonitor.Listener {
    /**
     * A synchronized wrapper over a HashSet, so adding the same listener twice keeps one entry and
     * the second add returns false.
     */
    private val listeners: MutableSet<ApplicationStateMonitor.Listener?> = Collections.synchronizedSet(HashSet())

    fun startTracking(application: Application) {
        Logger.d("GamebaseLifecycleTracker", "startTracking()")
        ApplicationStateMonitor.register(application)
        ApplicationStateMonitor.addListener(this)
    }

    fun addListener(listener: ApplicationStateMonitor.Listener?): Boolean {
        Preconditions.checkNotNull(listener, "listener")
        synchronized(listeners) { return listeners.add(listener) }
    }

    fun removeListener(listener: ApplicationStateMonitor.Listener?): Boolean {
        Preconditions.checkNotNull(listener, "listener")
        synchronized(listeners) { return listeners.remove(listener) }
    }

    override fun onEnterForeground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterForeground()")

        val copied: MutableSet<ApplicationStateMonitor.Listener?>
        synchronized(listeners) {
            // Copying under the lock lets the callbacks run without holding it. A listener can
            // then add or remove listeners during the loop without breaking the iteration, but
            // such a change only takes effect on the next transition.
            copied = HashSet(listeners)
        }
        for (listener in copied) {
            if (listener != null) {
                listener.onEnterForeground()
            }
        }
    }

    override fun onEnterBackground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterBackground()")

        val copied: MutableSet<ApplicationStateMonitor.Listener?>
        synchronized(listeners) {
            copied = HashSet(listeners)
        }
        for (listener in copied) {
            if (listener != null) {
                listener.onEnterBackground()
            }
        }
    }
}
