package com.pridalio.android.gamebase.imagenoticecore

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.callback.ImpCallbackManager
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.view.ImageNoticeView
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Keeps each showImageNotices call as a session: its configuration, the view on screen and its
 * close callback. The latest session is the current one.
 */
internal object ImageNoticeManager {
    val currentSessionIndex = AtomicLong(0L)
    private val configurations = ConcurrentHashMap<Long, ImageNoticeConfiguration>()
    private val views = ConcurrentHashMap<Long, ImageNoticeView>()
    private val closeCallbacks = ConcurrentHashMap<Long, GamebaseCallback>()

    fun startSession(
        configuration: ImageNoticeConfiguration?,
        closeCallback: GamebaseCallback?,
        eventCallback: GamebaseDataCallback<String?>?
    ): Long {
        val sessionIndex = currentSessionIndex.incrementAndGet()
        configurations[sessionIndex] = configuration ?: ImageNoticeConfiguration.newBuilder().build()
        closeCallback?.let { closeCallbacks[sessionIndex] = it }
        ImpCallbackManager.saveCallback(sessionIndex, eventCallback)
        return sessionIndex
    }

    fun isActive(sessionIndex: Long): Boolean = configurations.containsKey(sessionIndex)

    fun getConfiguration(sessionIndex: Long): ImageNoticeConfiguration =
        configurations[sessionIndex] ?: ImageNoticeConfiguration.newBuilder().build()

    fun addImageNotice(sessionIndex: Long, view: ImageNoticeView) {
        views[sessionIndex] = view
    }

    fun getImageNoticeView(sessionIndex: Long): ImageNoticeView? = views[sessionIndex]

    /**
     * Ends the session; its close callback gets the error, or null when the notices were simply
     * closed. Only the first call for a session has any effect.
     */
    fun finishImageNotice(sessionIndex: Long, exception: GamebaseException?) {
        if (configurations.remove(sessionIndex) == null) {
            return
        }
        views.remove(sessionIndex)
        ImpCallbackManager.removeCallback(sessionIndex)
        closeCallbacks.remove(sessionIndex)?.onCallback(exception)
    }
}
