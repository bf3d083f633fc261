package com.pridalio.android.gamebase.nhncloudlogger

import android.content.Context
import com.cynovio.android.ServiceZone
import com.pridalio.android.gamebase.ErrorChecker
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.ConfigValue
import com.pridalio.android.gamebase.base.util.readManifestBoolean
import com.pridalio.android.gamebase.base.util.readManifestString
import com.pridalio.android.gamebase.base.util.readManifestValue
import com.pridalio.android.gamebase.base.util.readResourceBoolean
import com.pridalio.android.gamebase.base.util.readResourceString
import com.pridalio.android.gamebase.base.util.readResourceValue
import kotlin.Pair

/**
 * Configuration reader for NHN Cloud Logger (Toast Logger) settings.
 *
 * Each setting is read from the AndroidManifest metadata first and,
 * if that fails, from the app resources.
 *
 * @see GamebaseToastLogger GamebaseToastLogger initialization
 */
internal object LoggerConfigReader {
    /**
     * Reads the NHN Cloud app key (`gamebase_toast_logger_app_key`).
     *
     * @param context The activity or application context
     * @return Pair of (appKey, exception)
     */
    internal fun getAppKey(context: Context): Pair<String?, GamebaseException?> {
        return readAppKey(context)
    }

    /**
     * Reads the crash reporter enable flag (`gamebase_toast_logger_enable_crash_reporter`).
     *
     * @param context The activity or application context
     * @return `true` if crash reporter is enabled (default), `false` otherwise
     */
    internal fun getEnableCrashReporter(context: Context): Boolean {
        return readEnableCrashReporter(context)
    }

    /**
     * Reads the service zone (`gamebase_toast_logger_service_zone`).
     *
     * @param context The activity or application context
     * @return [ServiceZone] - The resolved service zone (defaults to REAL if not configured or not convertible)
     *
     * @see ServiceZone NHN Cloud service zone enum
     */
    internal fun getServiceZone(context: Context): ServiceZone {
        return readServiceZone(context)
    }

    /**
     * Reads the app key from the manifest metadata, falling back to the resources
     * when the manifest read does not succeed.
     *
     * @param context The activity or application context
     * @return Pair of (appKey, exception)
     */
    private fun readAppKey(context: Context): Pair<String?, GamebaseException?> {
        // Read app key from the manifest metadata
        val userConfigResult = readManifestString(
            context, "gamebase_toast_logger_app_key", null, false
        )
        // The manifest value takes precedence when both sources define the key. Otherwise the
        // resource result is returned as is, including its error, so the caller sees the resource
        // read's error, not the manifest's.
        if (ErrorChecker.isSuccess(userConfigResult.second)) {
            return userConfigResult
        }

        // Read app key from the resources
        return readResourceString(
            context, "gamebase_toast_logger_app_key", null, false
        )
    }

    /**
     * Reads the enable crash reporter flag from the manifest metadata, falling back to the
     * resources when the manifest read does not succeed.
     *
     * @param context The activity or application context
     * @return The enable crash reporter flag value
     */
    private fun readEnableCrashReporter(context: Context): Boolean {
        val userConfigResult = readManifestBoolean(
            context, "gamebase_toast_logger_enable_crash_reporter", true, false
        )
        // Both reads pass `true` as the default. The resource result's value is returned without
        // checking its error, so a key missing from both sources yields whatever that read reports
        // as its value.
        if (ErrorChecker.isSuccess(userConfigResult.second)) {
            return userConfigResult.first
        }

        return readResourceBoolean(
            context, "gamebase_toast_logger_enable_crash_reporter", true, false
        ).first
    }

    /**
     * Reads the service zone from the manifest metadata, then from the resources,
     * and defaults to REAL if neither is available.
     *
     * @param context The activity or application context
     * @return The resolved service zone (defaults to REAL on error)
     */
    private fun readServiceZone(context: Context): ServiceZone {
        // Read service zone from the manifest metadata
        var configRet = readManifestValue(context, ConfigValue.StringValue("gamebase_toast_logger_service_zone"), false)
        // Any result other than a StringValue, such as an error or a differently typed value,
        // triggers the resource lookup.
        if (configRet is ConfigValue.StringValue == false) {
            // Read service zone from the resources
            configRet = readResourceValue(context, ConfigValue.StringValue("gamebase_toast_logger_service_zone"), false)
        }

        return if (configRet is ConfigValue.StringValue) {
            // Return the service zone
            try {
                // The value is passed without uppercasing, unlike in
                // `GamebaseToastLogger.initialize`. An unrecognized name falls back to REAL
                // through the default argument, and a thrown exception also falls back to REAL in
                // the catch.
                ServiceZone.toServiceZone(
                    configRet.value, ServiceZone.REAL
                )
            } catch (e: Exception) {
                Logger.v("GamebaseToastLogger", "Fail to convert " + configRet.value + " to ServiceZone : " + e.message)
                // Return the default service zone (REAL)
                ServiceZone.REAL
            }
        } else {
            // A missing key is only logged at verbose level and never reported as an error to the
            // caller.
            Logger.v(
                "GamebaseToastLogger",
                "The define of the service zone is not exist. 'gamebase_toast_logger_service_zone'. Set 'ServiceZone = REAL' by default."
            )
            // Return the default service zone (REAL)
            ServiceZone.REAL
        }
    }
}
