/*
 * Static entry points that close or show image notices through the notifier held by the
 * GamebaseCore singleton, caching the caller's activity on GamebaseCore before forwarding.
 * showImageNotices checks initialization, then the notifier, then the activity, and reports the
 * first failure only through the plain GamebaseCallback. closeImageNotices has no initialization
 * check; it reports a missing notifier as an internal error plus a warning log.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration

/**
 * GamebaseCore의 static method를 wrapping하여 실제 객체로 method를 전달하는 클래스
 * 비지니스 로직은 포함하지 않는다.
 */
internal class ImageNoticeStaticWrapper {
    companion object {
        /**
         * Closing works without an activity: a null activity skips the cache update, but the
         * notifier is still cancelled.
         */
        @JvmStatic
        @GamebaseCore.NeedActivityCache
        fun closeImageNotices(activity: Activity?) {
            // GamebaseCore singleton instance
            val notifier = GamebaseCore.getInstance().notifier
            // null-check

            if (null == notifier) {
                // No callback exists on this path, so the missing notifier is surfaced only
                // through reportInternalError and the warning log.
                reportInternalError(
                    "closeImageNotices",
                    "'GamebaseCore.getInstance().imageNotice' is null",
                    null,
                    null,
                )
                Logger.w(
                    "GamebaseCoreImageNoticeStaticWrapper",
                    "'GamebaseCore.getInstance().imageNotice' is null",
                )
                return
            }

            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }

            notifier.cancel()
        }

        /**
         * When callback is null, every guard failure returns silently. dataCallback is never used
         * for errors here and is only handed on to the notifier.
         */
        @JvmStatic
        @GamebaseCore.NeedActivityCache
        @GamebaseCore.NotInitialized
        fun showImageNotices(
            activity: Activity?,
            configuration: ImageNoticeConfiguration?,
            callback: GamebaseCallback?,
            dataCallback: GamebaseDataCallback<String?>?,
        ) {
            // 초기화 되지 않았다면 콜백으로 전달된다.
            // GamebaseDataCallback 이 아닌 GamebaseCallback 으로 전달한다.
            if (!Gamebase.isInitialized()) {
                if (callback != null) {
                    callback.onCallback(
                        GamebaseError.newError(
                            "com.pridalio.android.gamebase.GamebaseCoreImageNoticeStaticWrapper",
                            1,
                        ),
                    )
                }
                return
            }

            // GamebaseCore singleton instance
            val notifier = GamebaseCore.getInstance().notifier
            // null-check

            if (null == notifier) {
                if (callback != null) {
                    callback.onCallback(
                        GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseCoreImageNoticeStaticWrapper",
                            1,
                            "'GamebaseCore.getInstance().imageNotice' is null",
                        ),
                    )
                }
                return
            }

            // The activity is checked after the notifier, so with both missing the callback
            // receives code 1, not code 3.
            if (activity == null) {
                if (callback != null) {
                    callback.onCallback(
                        GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseCoreImageNoticeStaticWrapper",
                            3,
                            "requestImageNoticeInfo() : activity should not be null.",
                        ),
                    )
                }
                return
            }

            GamebaseCore.getInstance().setActivity(activity)

            // The configuration is forwarded as received, null included, with no default built
            // here.
            notifier.requestImageNoticeInfo(activity, configuration, callback, dataCallback)
        }
    }

    class ImageNoticeHelper
}
