package com.pridalio.android.gamebase.callback

import com.pridalio.android.gamebase.GamebaseDataCallback
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the event callbacks of image notices by session index, so a view can reach the callback of
 * the session it belongs to.
 */
internal object ImpCallbackManager {
    private val callbacks = ConcurrentHashMap<Long, GamebaseDataCallback<String?>>()

    fun saveCallback(id: Long, callback: GamebaseDataCallback<String?>?) {
        callback?.let { callbacks[id] = it }
    }

    fun loadCallback(id: Long): GamebaseDataCallback<String?>? = callbacks[id]

    fun removeCallback(id: Long) {
        callbacks.remove(id)
    }
}
