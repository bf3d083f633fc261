package com.pridalio.android.gamebase.imagenotice.view

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.coroutine.GamebaseCoroutine
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

interface ImageNoticeView {
    val type: ImageNoticeType
    fun show()
    fun close()
}

/**
 * Calls onTimeout with error 6901 of the given domain after timeoutMs, unless the job is cancelled
 * first. It runs off the main thread.
 */
internal fun launchTimeoutJob(timeoutMs: Long, domain: String, onTimeout: (GamebaseException) -> Unit): Job =
    GamebaseCoroutine.launch {
        delay(timeoutMs)
        onTimeout(GamebaseError.newErrorWithAppendMessage(domain, 6901, "The image notice timed out ($timeoutMs ms)."))
    }
