/*
 * Checks the notice's id against the ROLLING never-show-today store. If the notice is hidden, the
 * close callback gets null at once and no session or view is made. Otherwise one
 * ImageNoticeRollingView is shown on the UI thread, and its lambda ends the session without an
 * error.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.util.NeverShowTodayUtil
import com.pridalio.android.gamebase.imagenotice.view.ImageNoticeRollingView
import com.pridalio.android.gamebase.imagenoticecore.ImageNoticeManager
import com.pridalio.android.gamebase.noticepopup.ImageNoticeListener

/**
 * Shows a ROLLING notice in one popup, unless it is hidden for today.
 */
internal class RollingImageNoticeManager : ImageNoticeListener {
    /**
     * The latest session started here, which onError uses; -1 until then.
     */
    private var sessionIndex = -1L

    override fun showNotice(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        info: ImageNoticeInfo,
        callback: GamebaseCallback?,
        onClickCallback: GamebaseDataCallback<String?>?
    ) {
        // The Int id is widened to Long because the store's lookup takes a Long; the default -1 is
        // looked up like any other id.
        if (NeverShowTodayUtil.isNeverShowToday(ImageNoticeType.ROLLING, info.rollingImageNoticeId.toLong())) {
            callback?.onCallback(null)
            return
        }
        val session = ImageNoticeManager.startSession(configuration, callback, onClickCallback)
        sessionIndex = session
        activity.runOnUiThread {
            ImageNoticeRollingView(activity, session, info) { ImageNoticeManager.finishImageNotice(session, null) }.show()
        }
    }

    override fun onError(exception: GamebaseException?) {
        ImageNoticeManager.getImageNoticeView(sessionIndex)?.close()
        ImageNoticeManager.finishImageNotice(sessionIndex, exception)
    }
}
