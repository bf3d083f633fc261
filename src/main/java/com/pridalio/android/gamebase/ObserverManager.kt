/*
 * Publishes observer data and delivers the resulting messages in two ways: as a JSON event to the
 * event handler manager and directly to registered observers. publish hands the data to the
 * dispatcher, whose request calls back into dispatchMessage through messageHandler.
 * dispatchMessage builds an event named after the message type, with code, message and extras
 * fields, and then notifies every observer. Observers are kept in a copy-on-write set, so they can
 * be added or removed while a notification is iterating.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contract.ObserverContract
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.observer.Observer
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.observer.ObserverDispatcher
import com.pridalio.android.gamebase.observer.ObserverMessage
import com.pridalio.android.gamebase.observer.ObserverRequest
import com.pridalio.android.gamebase.utils.StringUtil
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

internal object ObserverManager : ObserverContract {
    /**
     * This is mutable and exposed to Java as a plain field, so it can be replaced; publish always
     * uses whichever instance is current.
     */
    @JvmField
    var dispatcher = ObserverDispatcher()

    private val observers: MutableSet<Observer> = CopyOnWriteArraySet<Observer>()

    /**
     * A single callback instance is reused for every publish, and it routes each result into
     * dispatchMessage.
     */
    private val messageHandler = ObserverRequest.ObserverCallback { message -> dispatchMessage(message) }

    // Dispatch the message to registered observers and post as event handler type
    private fun dispatchMessage(message: ObserverMessage?) {
        val eventData = JSONObject()
        // When the message or its data is null, no event is posted, but observers are still
        // notified with the message, which may be null.
        if (message?.data != null) {
            val data = message.data
            try {
                // The event name is the prefix observer followed by the type as returned by
                // StringUtil.upperCaseFirstCharacter.
                val type = "observer" + StringUtil.upperCaseFirstCharacter(message.type)

                if (data.containsKey("code")) {
                    eventData.put("code", data["code"])
                } else {
                    // Missing keys get -1, an empty message or empty extras, so the posted payload
                    // always has all three fields.
                    eventData.put("code", -1)
                }

                if (data.containsKey("message")) {
                    eventData.put("message", data["message"])
                } else {
                    eventData.put("message", "")
                }

                if (data.containsKey("data")) {
                    eventData.put("extras", data["data"])
                } else {
                    eventData.put("extras", "")
                }

                GamebaseEventHandlerManager.dispatchEvent(GamebaseEventMessage(type, eventData.toString()))
            } catch (e: Exception) {
                // ignore
            }
        }

        notifyObservers(message)
    }

    override fun removeAllObservers() {
        observers.clear()
    }

    override fun publish(data: ObserverData?) {
        // Throws IllegalArgumentException on null data before any request is created.
        requireNotNull(data)
        dispatcher.createRequest(data).execute(messageHandler)
    }

    override fun removeObserver(observer: Observer?) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.")
            return
        } else if (!observers.remove(observer)) {
            Logger.w("GamebaseObserverManager", "Removing Observer failed. Gamebase does not have the observer($observer).")
        }
    }

    override fun addObserver(observer: Observer?) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.")
            return
        } else if (!observers.add(observer)) {
            Logger.w("GamebaseObserverManager", "Adding Observer failed. Gamebase already have a same observer.")
        }
    }

    override fun notifyObservers(message: ObserverMessage?) {
        for (observer in observers) {
            // Each observer's exception is caught, so one failing observer does not stop the rest
            // from being notified.
            try {
                observer.onUpdate(message)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.w("GamebaseObserverManager", "The GamebaseObserver is null. Please check the observer callee.")
            }
        }
    }
}
