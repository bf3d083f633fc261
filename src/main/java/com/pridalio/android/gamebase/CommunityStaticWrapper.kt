/*
 * Forwards a static openCommunity call to the community module held by the GamebaseCore singleton.
 * The first failing check is logged, sent to the callback with its code and returns early. When
 * every check passes, the activity is stored on the core first and a null configuration is
 * replaced by a default-built one.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.community.CommunityConfiguration

/**
 * GamebaseCore의 static method를 wrapping하여 실제 객체로 method를 전달하는 클래스
 * 비지니스 로직은 포함하지 않는다.
 */
class CommunityStaticWrapper {
    companion object {
        private const val TAG = "GamebaseCoreCommunityStaticWrapper"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper"

        /**
         * Checks run in the contact wrapper's order: initialized, then activity, then community.
         */
        @JvmStatic
        @GamebaseCore.NeedActivityCache
        @GamebaseCore.NotInitialized
        fun openCommunity(activity: Activity?, configuration: CommunityConfiguration?, callback: GamebaseCallback?) {
            // The when takes the first failing check, so an uninitialized core gives code 1 even
            // when the activity is also null. With all checks passing, the pair is 0 to null and
            // only the null message is looked at.
            val (code, error) = when {
                !GamebaseCore.getInstance().isInitialized() -> 1 to "Gamebase is not initialized. Please initialize Gamebase first."
                activity == null -> 3 to "openCommunity() : activity should not be null"
                GamebaseCore.getInstance().community == null -> 1 to "'GamebaseCore.getInstance().community' is null"
                else -> 0 to null
            }
            if (error != null) {
                Logger.w(TAG, error)
                callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, code, error))
                return
            }
            GamebaseCore.getInstance().setActivity(activity)
            GamebaseCore.getInstance().community!!.openCommunity(
                activity!!, configuration ?: CommunityConfiguration.newBuilder().build(), callback
            )
        }
    }
}
