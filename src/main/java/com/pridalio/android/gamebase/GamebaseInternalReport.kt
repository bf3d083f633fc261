/*
 * Turns SDK events into structured logs sent through a cynovio Logger, one log per event, with the
 * log type "GB" followed by the event name. The Logger is built once, at construction, and only
 * when a context exists and the stability settings have a non-empty app key with the use flag on.
 * Otherwise each send returns at once. Reports from the listener callbacks, the report methods and
 * the top-level helpers all go through send. send adds the user id from the last token update and
 * the app type code, and catches logger failures into the SDK log.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.cynovio.android.ServiceZone
import com.cynovio.android.logger.Logger
import com.cynovio.android.logger.LoggerConfiguration
import com.cynovio.android.logger.LoggerFactory
import com.cynovio.android.logger.settings.ConsoleSettings
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.event.CoreEventListener
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.HeartbeatListener
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener
import com.pridalio.android.gamebase.protocol.ReconnectListener
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.serverpush.ServerPushEvent
import com.pridalio.android.gamebase.socket.WebSocketConnection
import java.util.Locale
import com.pridalio.android.gamebase.base.log.Logger as GamebaseLogger

/**
 * The SDK's own report of what happened (initialize, logins, mappings, withdrawals, transfers,
 * server pushes, reconnects, internal errors), sent as logs through the cynovio logger under the
 * launching info's stability app key. Nothing is sent while that key is missing or switched off.
 */
class GamebaseInternalReport(
    context: Context?,
    stability: LaunchingInfo.TcgbStability?,
    private val zoneType: String?,
    private val appTypeCode: String?,
) : CoreEventListener, ReconnectListener, HeartbeatListener, ContactStaticWrapper.AuthTokenCallback,
    GamebaseSystemInfo.OnSystemInfoListener, ServerPushEvent, LaunchingInfoUpdateListener {

    /**
     * The zone type is upper-cased with the root locale before lookup, so "alpha" and "ALPHA" name
     * the same zone. REAL is passed as the fallback zone.
     */
    private val logger: Logger? =
        if (context == null || stability?.appKey.isNullOrEmpty() || !stability!!.isUseFlag) null
        else LoggerFactory.getInstance().create(
            context,
            LoggerConfiguration.Builder()
                .setAppKey(stability.appKey)
                .setServiceZone(ServiceZone.toServiceZone(zoneType?.uppercase(Locale.ROOT), ServiceZone.REAL))
                .setSettingsLoader(ConsoleSettings())
                .build()
        )

    /**
     * Set on each token update and attached to later logs as GBUserID. A null token removes it
     * from the logs that follow.
     */
    private var userId: String? = null

    /**
     * Runs the block with this report once it can send.
     */
    fun whenReady(block: (GamebaseInternalReport?) -> Unit) {
        // The block runs at once, on the caller's thread, with this report, whether or not a
        // logger exists.
        block(this)
    }

    fun addResult(result: GamebaseCoreDataInitializeResult) {
        // The log succeeds or fails by the result's exception and records the zone type and the
        // launching status code. A null info leaves the status out, because send drops null
        // fields.
        send("Init", result.exception, mapOf("zoneType" to zoneType, "launchingStatus" to result.launchingInfo?.status?.code))
    }

    fun reportLoggedOutEvent(data: GamebaseEventLoggedOutData?) = send("LoggedOut", null, mapOf("data" to data?.toJsonString()))

    fun reportLogin(vararg values: Any?) = sendValues("Login", values)
    fun reportInternalLogin(vararg values: Any?) = sendValues("InternalLogin", values)
    fun reportLastProviderLogin(vararg values: Any?) = sendValues("LastProviderLogin", values)
    fun reportChangeLogin(vararg values: Any?) = sendValues("ChangeLogin", values)
    fun reportLogout(vararg values: Any?) = sendValues("Logout", values)
    fun reportAddMapping(vararg values: Any?) = sendValues("AddMapping", values)
    fun reportCredentialMapping(vararg values: Any?) = sendValues("CredentialMapping", values)
    fun reportForcingMapping(vararg values: Any?) = sendValues("ForcingMapping", values)
    fun reportForcingMappingWithKey(vararg values: Any?) = sendValues("ForcingMappingWithKey", values)
    fun reportForciblyAddMapping(vararg values: Any?) = sendValues("ForciblyAddMapping", values)
    fun reportWithdraw(vararg values: Any?) = sendValues("Withdraw", values)
    fun reportTemporaryWithdrawal(vararg values: Any?) = sendValues("TemporaryWithdrawal", values)
    fun reportCancelTemporaryWithdrawal(vararg values: Any?) = sendValues("CancelTemporaryWithdrawal", values)
    fun reportIssueTransferAccount(vararg values: Any?) = sendValues("IssueTransferAccount", values)
    fun reportQueryTransferAccount(vararg values: Any?) = sendValues("QueryTransferAccount", values)
    fun reportRenewTransferAccount(vararg values: Any?) = sendValues("RenewTransferAccount", values)
    fun reportTransferAccountLogin(vararg values: Any?) = sendValues("TransferAccountLogin", values)

    fun reportError(action: String, message: String?, exception: GamebaseException?) =
        send("InternalError", exception, mapOf("action" to action, "message" to message))

    /**
     * Only initialize results are reported here; other core events are ignored.
     */
    override fun onEvent(event: Any) {
        if (event is GamebaseCoreDataInitializeResult) {
            addResult(event)
        }
    }

    override fun onReconnected(connection: WebSocketConnection) = send("Reconnected", null, mapOf("url" to connection.url))

    /**
     * The failing URL is recorded by its index, and the exception makes this a warning log.
     */
    override fun onReconnectFailed(exception: GamebaseException, urlIndex: Int) =
        send("ReconnectFailed", exception, mapOf("urlIndex" to urlIndex))

    override fun onTokenUpdate(authToken: AuthToken?, providerName: String?, thirdIdPCode: String?) {
        userId = authToken?.userId
    }

    override fun onSystemInfoChanged(key: String, value: Any?) = send("SystemInfo", null, mapOf(key to value))

    override fun onReceive(data: ServerPushData) = send("ServerPush", null, mapOf("name" to data.name, "data" to data.data))

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * The values of a report call in order: errors as their JSON, the rest as text.
     */
    private fun sendValues(category: String, values: Array<out Any?>) {
        // The first exception among the values marks the log as failed, and any further exceptions
        // are dropped. The remaining values are numbered after the exceptions are removed, so
        // (exception, "google", 3) gives value0="google" and value1="3".
        val error = values.firstOrNull { it is GamebaseException } as GamebaseException?
        send(category, error, values.filter { it !is GamebaseException }
            .mapIndexed { index, value -> "value$index" to value?.toString() }.toMap())
    }

    private fun send(category: String, exception: GamebaseException?, fields: Map<String, Any?>) {
        // Without a logger, reporting is off, so no fields are built and nothing is sent.
        val logger = this.logger ?: return
        val logFields = HashMap<String, Any>()
        // Null values are skipped, because the field map holds only non-null values.
        fields.forEach { (key, value) -> if (value != null) logFields[key] = value }
        userId?.let { logFields["GBUserID"] = it }
        appTypeCode?.let { logFields["GBAppTypeCode"] = it }
        try {
            if (exception == null) {
                // For example, category "Login" logs type "GBLogin" with "Login succeeded". A
                // failure adds the exception's JSON and puts its code in the message.
                logger.logInfo("GB$category", "$category succeeded", logFields)
            } else {
                logFields["GBException"] = exception.toJsonString()
                logger.logWarn("GB$category", "$category failed (${exception.code})", logFields)
            }
        } catch (e: Exception) {
            // An exception thrown by the logger is caught and written to the SDK log, so the code
            // that made the report never sees it.
            GamebaseLogger.w("GamebaseInternalReport", "Report failed: ${e.message}")
        }
    }
}

/**
 * The report of the current initialization, or one that sends nothing before there is any.
 */
fun internalReportOf(context: Context?): GamebaseInternalReport =
    GamebaseCore.getInstance().internalReport ?: GamebaseInternalReport(context, null, null, null)

/**
 * Does nothing while GamebaseCore has no internal report.
 */
fun reportError(action: String, message: String?, exception: GamebaseException?) {
    GamebaseCore.getInstance().internalReport?.reportError(action, message, exception)
}

/**
 * Does nothing while GamebaseCore has no report. Otherwise it sends the same InternalError log as
 * reportError, with the action, message and exception.
 */
fun reportInternalError(action: String, message: String?, exception: GamebaseException? = null, extras: Map<String, Any?>? = null) {
    GamebaseCore.getInstance().internalReport?.reportError(action, message, exception)
}
