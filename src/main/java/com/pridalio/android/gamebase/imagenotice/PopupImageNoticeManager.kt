/*
 * Drops the pages hidden for today, opens a session in ImageNoticeManager and then, on the UI
 * thread, shows one ImageNoticePopupView per page. Each view is given a lambda that shows the next
 * index, so the pages appear one at a time. The session ends through ImageNoticeManager, either
 * after the last page or from onError.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.util.NeverShowTodayUtil
import com.pridalio.android.gamebase.imagenotice.view.ImageNoticePopupView
import com.pridalio.android.gamebase.imagenoticecore.ImageNoticeManager
import com.pridalio.android.gamebase.noticepopup.ImageNoticeListener

/**
 * Shows the pages of a POPUP notice one after another, leaving out those hidden for today; the
 * close callback is called after the last one.
 */
internal class PopupImageNoticeManager : ImageNoticeListener {
    /**
     * The latest session this manager started, or -1 before any; at -1, onError finds nothing to
     * close and nothing to finish.
     */
    private var sessionIndex = -1L

    override fun showNotice(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        info: ImageNoticeInfo,
        callback: GamebaseCallback?,
        onClickCallback: GamebaseDataCallback<String?>?
    ) {
        val pages = info.pageList.filterNot { NeverShowTodayUtil.isNeverShowToday(ImageNoticeType.POPUP, it.imageNoticeId) }
        val session = ImageNoticeManager.startSession(configuration, callback, onClickCallback)
        sessionIndex = session
        activity.runOnUiThread { showPage(activity, session, info, pages, 0) }
    }

    private fun showPage(activity: Activity, session: Long, info: ImageNoticeInfo, pages: List<ImageNoticeInfo.PageInfo>, index: Int) {
        // Stops the chain once the session has ended, for example after onError.
        if (!ImageNoticeManager.isActive(session)) {
            return
        }
        // Example: pages 0, 1 and 2 with page 1 hidden today leave [0, 2]; indexes 0 and 1 show
        // those two, and index 2 ends the session with no error.
        if (index >= pages.size) {
            ImageNoticeManager.finishImageNotice(session, null)
            return
        }
        ImageNoticePopupView(activity, session, pages[index], info.footerHeight, info.nextPopupTimeMillis) {
            showPage(activity, session, info, pages, index + 1)
        }.show()
    }

    override fun onError(exception: GamebaseException?) {
        ImageNoticeManager.getImageNoticeView(sessionIndex)?.close()
        ImageNoticeManager.finishImageNotice(sessionIndex, exception)
    }
}
