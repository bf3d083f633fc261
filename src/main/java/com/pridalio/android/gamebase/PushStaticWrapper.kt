/*
 * Static push entry points for Java callers. Every user-bound call first goes through ready, which
 * checks initialization, login and the activity in that order. ready reports the first failure to
 * the caller's callback and stops there. On success it hands the activity to the core and calls
 * the push module with the logged-in user id. The notification queries need only a context.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush

class PushStaticWrapper {

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.PushStaticWrapper"

        /**
         * The push module and the logged-in user id, or null after the error went to onError.
         */
        private fun ready(activity: Activity?, onError: (GamebaseException) -> Unit): Pair<GamebaseToastPush, String>? {
            // Reads the push module and the user id before checking; a missing launcher gives a
            // null user id and so the login error.
            val core = GamebaseCore.getInstance()
            val push = core.toastPush
            val userId = core.launcher?.getUserId()
            // Only the first failing check is reported: with Gamebase not initialized and a null
            // activity, the caller gets code 1, not 3.
            val error = when {
                !core.isInitialized() || push == null ->
                    GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "Gamebase is not initialized. Please initialize Gamebase first.")
                userId.isNullOrEmpty() ->
                    GamebaseError.newErrorWithAppendMessage(DOMAIN, 2, "You did not logged in Gamebase. Please login to Gamebase first.")
                activity == null -> GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "activity is null")
                else -> null
            }
            if (error != null) {
                onError(error)
                return null
            }
            // The activity is passed to the core only after every check has passed.
            core.setActivity(activity)
            // The checks above have excluded null for both values by this point.
            return Pair(push!!, userId!!)
        }

        @JvmStatic
        fun registerPush(activity: Activity?, configuration: PushConfiguration?, callback: GamebaseCallback?) {
            registerPush(activity, configuration, null, callback)
        }

        @JvmStatic
        fun registerPush(activity: Activity?, configuration: PushConfiguration?,
                         notificationOptions: GamebaseNotificationOptions?, callback: GamebaseCallback?) {
            // When ready returns null it has already sent the error, so this simply returns; with
            // a null callback the error is dropped.
            val (push, userId) = ready(activity) { callback?.onCallback(it) } ?: return
            // The configuration is checked after ready, so an initialization or login error takes
            // precedence over code 3 here.
            if (configuration == null) {
                callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "pushConfiguration is null"))
                return
            }
            // ready returns a pair only for a non-null activity, so the assertion holds.
            push.registerPush(activity!!, userId, configuration, notificationOptions) { callback?.onCallback(it) }
        }

        @JvmStatic
        fun queryPush(activity: Activity?, callback: GamebaseDataCallback<PushConfiguration>?) {
            val (push, userId) = ready(activity) { callback?.onCallback(null, it) } ?: return
            push.queryPush(userId) { configuration, e -> callback?.onCallback(configuration, e) }
        }

        @JvmStatic
        fun queryTokenInfo(activity: Activity?, callback: GamebaseDataCallback<GamebasePushTokenInfo>?) {
            val (push, userId) = ready(activity) { callback?.onCallback(null, it) } ?: return
            push.queryTokenInfo(userId) { tokenInfo, e -> callback?.onCallback(tokenInfo, e) }
        }

        @JvmStatic
        fun queryNotificationAllowed(context: Context?, callback: GamebaseDataCallback<Boolean>?) {
            // No initialization or login is needed; only the context is checked.
            if (context == null) {
                callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "context is null"))
                return
            }
            callback?.onCallback(GamebaseToastPush.isNotificationAllowed(context), null)
        }

        @JvmStatic
        fun getNotificationOptions(context: Context?): GamebaseNotificationOptions? =
            context?.let { GamebaseToastPush.getNotificationOptions(it) }
    }
}
