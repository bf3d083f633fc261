/*
 * Connects the SDK's push API to the push library for one push type. Unless the type is NONE,
 * initialize sets the library up with the app key and a listener that turns each received message
 * and each notification action into an event for the event handler manager. The token calls run
 * the library's queries for a user id and report failures under DOMAIN with code
 * PUSH_LIBRARY_ERROR. Options saved by registerPush are read back by getNotificationOptions, and
 * release removes the listener so no further events are dispatched.
 */
package com.pridalio.android.gamebase.toastpush

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import com.cynovio.android.push.CynoVioPush
import com.cynovio.android.push.PushAgreement
import com.cynovio.android.push.listener.PushAction
import com.cynovio.android.push.listener.PushListener
import com.cynovio.android.push.message.CynoVioPushMessage
import com.cynovio.android.push.notification.NotificationOptions
import com.cynovio.android.push.notification.NotificationOptionsStore
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.push.toastpush.buildconfig.toGamebaseAgreement
import com.pridalio.android.gamebase.push.toastpush.buildconfig.toGamebaseOptions
import com.pridalio.android.gamebase.push.toastpush.buildconfig.toGamebasePushAction
import com.pridalio.android.gamebase.push.toastpush.buildconfig.toGamebaseTokenInfo
import com.pridalio.android.gamebase.push.toastpush.buildconfig.toNhnOptions
import com.pridalio.android.gamebase.push.toastpush.buildconfig.toPushMessage

/**
 * Gamebase push on the cynovio push service, for the push type that the configuration names
 * ("NONE" leaves push off). Received messages and notification taps become Gamebase events.
 */
class GamebaseToastPush(private val pushType: String, private val settings: GamebaseToastPushInitSettings) {
    private var internalReport: GamebaseInternalReport? = null

    fun initialize(activity: Activity): GamebaseException? {
        // With NONE the library is never initialized and no listener is set; initialize returns
        // null on both paths.
        if (pushType == PUSH_TYPE_NONE) {
            Logger.d(TAG, "The push type is NONE; push is not used.")
            return null
        }
        CynoVioPush.initialize(activity, settings.appKey, pushType)
        // Each callback is converted to a ValueObject and sent under its own category,
        // EVENT_RECEIVED_MESSAGE or EVENT_CLICK_ACTION.
        CynoVioPush.setListener(object : PushListener {
            override fun onMessageReceived(message: CynoVioPushMessage) {
                dispatch(EVENT_RECEIVED_MESSAGE, message.toPushMessage())
            }

            override fun onAction(action: PushAction) {
                dispatch(EVENT_CLICK_ACTION, action.toGamebasePushAction())
            }
        })
        return null
    }

    private fun dispatch(category: String, data: ValueObject?) {
        // A conversion that gives null sends no event.
        data ?: return
        // The event body is the data's JSON string.
        GamebaseEventHandlerManager.dispatchEvent(GamebaseEventMessage(category, data.toJsonString()))
    }

    fun setInternalReport(internalReport: GamebaseInternalReport) {
        this.internalReport = internalReport
    }

    fun release() {
        // Only the listener is removed; the library stays initialized.
        CynoVioPush.setListener(null)
    }

    /**
     * Registers this device's token with the agreement for the user; given options are kept for
     * the notifications that follow.
     */
    fun registerPush(activity: Activity, userId: String, configuration: PushConfiguration,
                     options: GamebaseNotificationOptions?, callback: GamebaseCallback) {
        // Options are saved before the token is registered, so they stay saved even when
        // registration fails.
        options?.let { NotificationOptionsStore.save(activity, it.toNhnOptions(activity)) }
        // PushAgreement takes, in order, push enabled, ad agreement and night ad agreement.
        val agreement = PushAgreement(configuration.pushEnabled, configuration.adAgreement, configuration.adAgreementNight)
        // The callback gets null on success, otherwise the library's error wrapped by
        // toGamebaseException.
        CynoVioPush.registerToken(userId, agreement) { _, error ->
            callback.onCallback(error?.let { toGamebaseException("registerPush", it) })
        }
    }

    fun queryPush(userId: String, callback: GamebaseDataCallback<PushConfiguration?>) {
        // A missing tokenInfo counts as failure even when error is null; the exception then
        // carries no cause.
        CynoVioPush.queryTokenInfo(userId) { tokenInfo, error ->
            if (tokenInfo == null) {
                callback.onCallback(null, toGamebaseException("queryPush", error))
                return@queryTokenInfo
            }
            // Only the agreement of the token info is used, converted and then rebuilt as a
            // PushConfiguration.
            val agreement = tokenInfo.agreement.toGamebaseAgreement()
            callback.onCallback(PushConfiguration(agreement.pushEnabled, agreement.adAgreement, agreement.adAgreementNight), null)
        }
    }

    fun queryTokenInfo(userId: String, callback: GamebaseDataCallback<GamebasePushTokenInfo?>) {
        // The same library query as queryPush, but the whole token info is converted and returned.
        CynoVioPush.queryTokenInfo(userId) { tokenInfo, error ->
            if (tokenInfo == null) {
                callback.onCallback(null, toGamebaseException("queryTokenInfo", error))
            } else {
                callback.onCallback(tokenInfo.toGamebaseTokenInfo(), null)
            }
        }
    }

    /**
     * Logs the API name and the cause's message, then wraps the cause in a new error.
     */
    private fun toGamebaseException(api: String, error: Exception?): GamebaseException {
        Logger.w(TAG, "$api failed: ${error?.message}")
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, PUSH_LIBRARY_ERROR, "$api failed.", error)
    }

    companion object {
        private const val TAG = "GamebaseToastPush"
        const val DOMAIN = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush"
        const val PUSH_TYPE_NONE = "NONE"
        /**
         * The error code of every failure these push calls report.
         */
        const val PUSH_LIBRARY_ERROR = 5101
        const val EVENT_RECEIVED_MESSAGE = "pushReceivedMessage"
        const val EVENT_CLICK_ACTION = "pushClickAction"

        /**
         * Whether the app may post notifications on this device.
         */
        @JvmStatic
        fun isNotificationAllowed(context: Context): Boolean =
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()

        /**
         * The options kept by the last registration, or the defaults.
         */
        @JvmStatic
        fun getNotificationOptions(context: Context): GamebaseNotificationOptions =
            (NotificationOptionsStore.load(context) ?: NotificationOptions.defaults()).toGamebaseOptions(context)
    }
}
