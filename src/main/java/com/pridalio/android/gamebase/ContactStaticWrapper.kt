/*
 * Forwards the contact calls from static entry points to the contact object held by the
 * GamebaseCore singleton. Each entry point runs its guard checks in a fixed order. On the first
 * failure it logs a warning, reports a GamebaseError through the caller's callback and returns
 * without touching the contact object. A null configuration is replaced by one built from
 * ContactConfiguration.newBuilder() with nothing set, so the contact object always receives a
 * non-null configuration. Results from the contact object come back through lambdas and are
 * relayed unchanged to the caller's callback.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration

/**
 * GamebaseCore의 static method를 wrapping하여 실제 객체로 method를 전달하는 클래스
 * 비지니스 로직은 포함하지 않는다.
 */
class ContactStaticWrapper {
    companion object {
        /**
         * The initialization check runs before the activity check, so an uninitialized SDK called
         * with a null activity reports code 1, not code 3. The callback may be null; every failure
         * then ends with only the log line.
         */
        @JvmStatic
        @GamebaseCore.NeedActivityCache
        @GamebaseCore.NotInitialized
        fun openContact(
            activity: Activity?,
            configuration: ContactConfiguration?,
            callback: GamebaseCallback?,
        ) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCoreContactStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                notifyCallback(
                    callback,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first.",
                    ),
                )
                return
            }

            if (activity == null) {
                Logger.w("GamebaseCoreContactStaticWrapper", "openContact() : activity should not be null")
                notifyCallback(
                    callback,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        3,
                        "openContact() : activity should not be null",
                    ),
                )
                return
            }

            // GamebaseCore singleton instance
            val contact = GamebaseCore.getInstance().contact
            // The contact object is read only after the initialization check. A missing one is
            // reported with code 1, the same code as an uninitialized SDK.
            if (contact == null) {
                Logger.w("GamebaseCoreContactStaticWrapper", "'GamebaseCore.getInstance().contact' is null")
                notifyCallback(
                    callback,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        1,
                        "'GamebaseCore.getInstance().contact' is null",
                    ),
                )
                return
            }

            // The activity is cached on GamebaseCore only after every guard has passed, so a
            // rejected call leaves any earlier cached activity in place.
            GamebaseCore.getInstance().setActivity(activity)

            // null이면 Builder로 만들어서 전달
            val myConfiguration = configuration ?: ContactConfiguration.newBuilder().build()

            // Whatever exception the contact object reports, null included, goes straight to the
            // caller's callback.
            contact.openContact(activity, myConfiguration) { exception ->
                notifyCallback(callback, exception)
            }
        }

        /**
         * Null-safe relay: with no callback the result is dropped.
         */
        private fun notifyCallback(
            callback: GamebaseCallback?,
            exception: GamebaseException?,
        ) {
            callback?.onCallback(exception)
        }

        /**
         * Unlike notifyCallback, this takes a non-null callback; requestContactUrl checks cb for
         * null before any path reaches here.
         */
        private fun notifyDataCallback(
            callback: GamebaseDataCallback<String?>,
            result: String?,
            exception: GamebaseException?,
        ) {
            callback.onCallback(result, exception)
        }

        /**
         * Unlike openContact, no activity is needed. A null cb makes the call a logged no-op,
         * because there is nowhere to report errors.
         */
        @JvmStatic
        @GamebaseCore.NotInitialized
        fun requestContactUrl(
            configuration: ContactConfiguration?,
            cb: GamebaseDataCallback<String?>?,
        ) {
            // 콜백을 세팅하지 않았다면 아무것도 할 수 없으므로 return
            if (cb == null) {
                Logger.w("GamebaseCoreContactStaticWrapper", "requestContactURL() : callback should not be null")
                return
            }

            // 초기화 되지 않았다면 콜백이 있으므로 콜백으로 전달
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCoreContactStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                // The not-initialized error here is built with newError and carries no appended
                // message, unlike the same case in openContact.
                notifyDataCallback(
                    cb,
                    null,
                    GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        1,
                    ),
                )
                return
            }

            // GamebaseCore singleton instance
            val contact = GamebaseCore.getInstance().contact
            // null-check
            if (contact == null) {
                Logger.w("GamebaseCoreContactStaticWrapper", "'GamebaseCore.getInstance().contact' is null")
                notifyDataCallback(
                    cb,
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        1,
                        "'GamebaseCore.getInstance().contact' is null",
                    ),
                )
                return
            }

            // null이면 Builder로 만들어서 전달
            val myConfiguration = configuration ?: ContactConfiguration.newBuilder().build()

            // The contact object is reached without caching any activity, and the URL and
            // exception it returns are passed to cb together.
            contact.requestContactURL(myConfiguration) { result, exception ->
                notifyDataCallback(cb, result, exception)
            }
        }
    }

    /**
     * Marker interface with no members, extended by AuthTokenCallback.
     */
    interface ContactCallbackBase

    /**
     * Declared as a fun interface so Kotlin callers can pass a lambda for onTokenUpdate; every
     * parameter may be null.
     */
    fun interface AuthTokenCallback : ContactCallbackBase {
        fun onTokenUpdate(
            authToken: AuthToken?,
            providerName: String?,
            thirdIdPCode: String?,
        )
    }
}
