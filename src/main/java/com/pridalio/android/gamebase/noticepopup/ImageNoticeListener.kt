/*
 * Declares what an image notice handler provides: showing a notice on an activity from its info,
 * optional configuration and callbacks, and receiving an error.
 */
package com.pridalio.android.gamebase.noticepopup

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo

internal interface ImageNoticeListener {
    fun showNotice(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        info: ImageNoticeInfo,
        callback: GamebaseCallback?,
        onClickCallback: GamebaseDataCallback<String?>?
    )

    fun onError(exception: GamebaseException?)
}
