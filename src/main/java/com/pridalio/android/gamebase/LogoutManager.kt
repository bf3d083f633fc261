/*
 * Turns certain failures into a forced logout and a loggedOut event. Both handleException and
 * onHeartbeatFailure funnel into reportLoggedOut, which acts only on code 3011. On that code it
 * runs an internal logout, builds a JSON payload and dispatches it to event handlers. It then logs
 * the event and forwards the same payload to the internal report if one exists.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.GamebaseErrorFactory
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.ApiResponse
import org.json.JSONObject

internal object LogoutManager {
    
    private fun reportLoggedOut(code: Int, message: String?, exception: GamebaseException?) {
        // Only this code does anything, so a handled exception with any other code is silently
        // dropped.
        if (code == 3011) {
            // Internal logout call
            val param: MutableMap<String, Any?> = HashMap()
            // These flags ask the logout to skip expiring the token and skip the identity-provider
            // logout, and mark the call as internal.
            param["skip_expire_gamebase_token"] = true
            param["skip_idp_logout"] = true
            param["is_internal_call"] = true
            GamebaseCoreAuthStaticWrapper.logoutWithoutActivityCheck(null, param, GamebaseCore.getInstance().internalReport, null)

            // Falls back to the standard text for 3011 when the message is null or empty. This
            // always happens from onHeartbeatFailure, which passes null.
            val eventMessage = message.takeUnless { it.isNullOrEmpty() }
                ?: GamebaseError.newErrorMessage(3011)

            val data = JSONObject()
            val extras: MutableMap<String, String> = LinkedHashMap()
            // Any failure while building the JSON is swallowed, so the event is still sent with
            // whatever fields were already set.
            try {
                data.put("message", eventMessage)
                if (exception != null) {
                    extras.put("error", exception.toJsonString())
                }
                if (extras.isNotEmpty()) {
                    data.put("extras", JsonUtil.toJSONString(extras))
                }
            } catch (e: Exception) {
            }

            val loggedOutEvent = GamebaseEventMessage("loggedOut", data.toString())
            GamebaseEventHandlerManager.dispatchEvent(loggedOutEvent)
            Logger.w("GamebaseLogoutManager", "Gamebase Event Handler(Logged Out) : " + (exception?.toString() ?: "null"))

            GamebaseCore.getInstance().internalReport?.reportLoggedOutEvent(
                GamebaseEventLoggedOutData.from(loggedOutEvent.data))
        }
    }

    fun handleException(exception: GamebaseException?) {
        if (exception == null) {
            return
        }

        reportLoggedOut(exception.code, exception.message, exception)
    }

    fun onHeartbeatFailure(response: ApiResponse?) {
        val e = if (response != null) {
            GamebaseErrorFactory.fromResponse(
                response,
                "com.pridalio.android.gamebase.GamebaseLogoutManager",
                "heartbeat"
            )
        } else null

        // Always passes 3011, so a heartbeat failure forces a logout even when the response is
        // null. In that case the exception is null and the payload has no extras.
        reportLoggedOut(3011, null, e)
    }
}
