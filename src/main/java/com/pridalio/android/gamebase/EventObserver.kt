/*
 * Publishes a "launching" observer event when a launching update's status code differs from the
 * code seen before it.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener
import com.pridalio.android.gamebase.observer.ObserverData

/**
 * Tells the game's observers when the launching status changes (observer type "launching").
 */
class EventObserver : LaunchingInfoUpdateListener {
    private var lastStatusCode: Int? = null

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        val status = launchingInfo.status ?: return
        val previous = lastStatusCode
        lastStatusCode = status.code
        // The first status only sets the baseline. For example, 200 then 200 publishes nothing,
        // while 200 then 300 publishes 300 with its message, or with "" when the message is null.
        // An update without a status is ignored and keeps the baseline.
        if (previous != null && previous != status.code) {
            ObserverManager.publish(ObserverData.Builder("launching").code(status.code).message(status.message ?: "").build())
        }
    }
}
