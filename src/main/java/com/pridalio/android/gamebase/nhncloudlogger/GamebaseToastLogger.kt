package com.pridalio.android.gamebase.nhncloudlogger

import android.content.Context
import com.cynovio.android.ServiceZone
import com.cynovio.android.logger.api.LoggingException
import com.cynovio.android.logger.LogEvent
import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.LoggerListener as CynoVioLoggerListener
import com.cynovio.android.logger.StaticLogger
import com.cynovio.android.logger.StaticLoggerConfiguration
import com.cynovio.android.logger.filter.LogFilter as CynoVioLogFilter
import com.pridalio.android.gamebase.ErrorChecker
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.LogPolicyBase
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LogFilter
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import java.util.HashMap
import java.util.Locale

/**
 * Gamebase wrapper around the NHN Cloud Logger.
 *
 * The logging, listener and user field methods log a warning and return
 * without doing anything when the NHN Cloud logger is not initialized.
 */
object GamebaseToastLogger : LogPolicyBase() {

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Do nothing
        return
    }

    /**
     * Initializes the NHN Cloud logger with the settings read by [LoggerConfigReader]
     * (app key, crash reporter flag and service zone) and reports the result.
     *
     * **Behavior:**
     * - If the app key cannot be read: Calls callback with the read error
     * - If the NHN Cloud logger rejects the configuration or is already initialized: Calls callback with an error
     * - Otherwise: Calls callback with `null`
     *
     * @param context The activity or application context
     * @param callback Callback function called with `null` on success or `GamebaseException` on failure
     */
    fun initializeWithCallback(context: Context, callback: (exception: GamebaseException?) -> Unit) {
        // Read configuration
        val (appKey, appKeyException) = LoggerConfigReader.getAppKey(context)
        // The null check on appKey is separate from the error check because the read's default is
        // null. It also smart-casts appKey to a non-null String for the builder below.
        if (ErrorChecker.isError(appKeyException) || appKey == null) {
            callback(appKeyException)
            return
        }

        // These two reads never fail. They fall back to `true` and `ServiceZone.REAL`, so only the
        // app key can stop initialization.
        val enableCrashReporter = LoggerConfigReader.getEnableCrashReporter(context)
        val serviceZone = LoggerConfigReader.getServiceZone(context)

        // Build the logger config.
        val builder = StaticLoggerConfiguration.newBuilder()
        // The app key, crash reporter flag and zone are set on the builder before `build()`. The
        // same three setters are used by `initialize`.
        builder.setAppKey(appKey)
        builder.setCrashReporterEnabled(enableCrashReporter)
        builder.setServiceZone(serviceZone)
        val config = builder.build()

        // Only IllegalArgumentException and IllegalStateException are turned into callback errors.
        // Any other exception from `StaticLogger.initialize` propagates without the callback being
        // called.
        return try {
            // The logger initialization
            StaticLogger.initialize(config)
            callback(null)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Logger.w("GamebaseToastLogger", e.message)
            // Both failures use the same domain string. IllegalArgumentException maps to code 3
            // and IllegalStateException to 6048, the code the listener adapter also uses for send
            // errors.
            callback(GamebaseError.newError("com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger", 3, e))
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Logger.w("GamebaseToastLogger", e.message)
            callback(GamebaseError.newError("com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger", 6048, e))
        }
    }

    /**
     * Initializes the NHN Cloud logger with a pre-configured configuration object.
     *
     * The zone type is converted to a [ServiceZone], falling back to [ServiceZone.REAL].
     * Exceptions thrown by the NHN Cloud logger are not caught.
     *
     * @param context The activity or application context
     * @param loggerConfiguration The logger configuration containing appKey, zoneType, and crashReporter settings
     *
     * @see initializeWithCallback
     * @see LoggerConfiguration Configuration data class
     */
    fun initialize(context: Context, loggerConfiguration: LoggerConfiguration) {
        val message = "initialize(%s)".format(loggerConfiguration.toString())
        Logger.d("GamebaseToastLogger", message)

        // Locale.ROOT keeps the conversion independent of the device locale. For example, "real"
        // becomes "REAL" even where a locale-specific uppercase would change the letter i.
        val serviceZone = ServiceZone.toServiceZone(
            loggerConfiguration.zoneType.uppercase(Locale.ROOT), ServiceZone.REAL
        )
        val builder = StaticLoggerConfiguration.newBuilder()
        builder.setAppKey(loggerConfiguration.appKey)
        builder.setCrashReporterEnabled(loggerConfiguration.enableCrashReporter)
        builder.setServiceZone(serviceZone)
        val loggerConfig = builder.build()

        // There is no try here, unlike `initializeWithCallback`, so rejected or repeated
        // initialization throws to the caller.
        StaticLogger.initialize(loggerConfig)
    }

    /**
     * Sends a log entry with the given level, message and user fields to the NHN Cloud logger.
     *
     * @param cynoVioLogLevel The NHN Cloud log level
     * @param message The log message text
     * @param userFields Metadata to be logged
     */
    fun log(cynoVioLogLevel: LogLevel, message: String, userFields: Map<String, String>) {
        // Every logging, listener and user field method starts with this same guard and logs a
        // warning instead of calling into the logger.
        if (StaticLogger.isInitialized() == false) {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
            return
        }

        // The level, message and user fields are all set before `build()` builds the entry that is
        // handed to `StaticLogger.log`.
        val builder = LogEvent.newBuilder()
        builder.setLogLevel(cynoVioLogLevel)
        builder.setMessage(message)
        builder.setUserFields(userFields)
        val entry = builder.build()

        StaticLogger.log(entry)
    }

    /**
     * Sends an exception with a message and user fields to the NHN Cloud logger.
     *
     * @param message Custom message describing the error context
     * @param throwable The exception to log
     * @param userFields Metadata to be logged
     */
    fun logException(message: String, throwable: Throwable, userFields: Map<String, String>) {
        if (StaticLogger.isInitialized() == false) {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
            return
        }

        StaticLogger.report(message, throwable, userFields)
    }

    /**
     * Sets a crash listener on the NHN Cloud logger that supplies the user fields of [adapter].
     *
     * @param adapter The crash listener (implement [CrashListener])
     *
     * @see CrashListener Crash handling interface
     */
    fun setCrashListener(adapter: CrashListener) {
        if (StaticLogger.isInitialized() == false) {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
            return
        }

        Logger.d("GamebaseToastLogger", "setCrashListener()")
        // The lambda reads `adapter.userFields` each time it is invoked. The supplied fields
        // therefore reflect the adapter's state at that moment, not at registration.
        StaticLogger.addCrashInterceptor { adapter.userFields }
    }

    /**
     * Sets a user field on the NHN Cloud logger.
     *
     * @param field The field name
     * @param value The field value
     *
     * @see log Individual log entries with metadata
     */
    fun setUserField(field: String, value: Any) {
        if (StaticLogger.isInitialized() == false) {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
            return
        }

        // `toString()` is only used for the debug message. `StaticLogger.setUserField` receives the
        // original value object.
        val message = "setUserField(%s, %s)".format(field, value.toString())
        Logger.d("GamebaseToastLogger", message)

        StaticLogger.setUserField(field, value)
    }

    /**
     * Forwards the NHN Cloud logger's save, success, error and filter events to [listener].
     *
     * @param listener The event listener (implement [LoggerListener])
     *
     * @see LoggerListener Event listener interface
     * @see LogEntry Log entry data class
     */
    fun setLoggerListener(listener: LoggerListener) {
        if (StaticLogger.isInitialized() == false) {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
            return
        }

        Logger.d("GamebaseToastLogger", "setLoggerListener()")
        // A new adapter is created per call, wrapping the given listener.
        StaticLogger.setLoggerListener(LoggerListenerAdapter(listener))
    }

    /**
     * Adapter class that passes NHN Cloud Logger SDK events on to a [LoggerListener].
     *
     * Log entries and filters are converted to their Gamebase representations and
     * errors are wrapped in [GamebaseException].
     */
    private class LoggerListenerAdapter(private val listener: LoggerListener) : CynoVioLoggerListener {
        /**
         * Called when logging fails.
         *
         * A [LoggingException] is first converted to a [GamebaseException] carrying its
         * error code, its message and its extras, if any. The error is then passed to the
         * listener wrapped in a Gamebase error.
         *
         * @param cynoVioLogEntry The log entry that failed
         * @param exception The exception that occurred
         */
        override fun onError(cynoVioLogEntry: LogEvent, exception: Exception) {
            var ex: Exception = exception
            // Only LoggingException is converted. Any other exception reaches the listener
            // unchanged inside the Gamebase error.
            if (ex is LoggingException) {
                val exception = ex
                // A null extras map is treated as empty. With message "timeout" and extras {k=v},
                // the text becomes "timeout (extras:{k=v})". A null message yields "null" in both
                // branches.
                val exceptionStr = exception.result.extras ?: HashMap()
                val message = if (exceptionStr.isEmpty()) {
                    exception.message.toString()
                } else {
                    exception.message + " (extras:" + exceptionStr + ")"
                }
                // The domain is the LoggingException class name and the code comes from
                // `exception.code`. The original cause is kept.
                ex = GamebaseException(LoggingException::class.java.canonicalName, exception.code, message, exception.cause)
            }

            val entry = LogEntry(cynoVioLogEntry)

            // Every send failure reaches the listener as code 6048, whatever the underlying
            // exception.
            val error = GamebaseError.newError("com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger", 6048, ex)
            return listener.onError(entry, error)
        }

        /**
         * Called when a log entry is filtered out by a log filter.
         *
         * Converts both the log entry and filter representations from NHN Cloud Logger SDK
         * to Gamebase internal representations before passing to the listener.
         *
         * @param cynoVioLogEntry The log entry that was filtered
         * @param cynoVioLogFilter The filter that caused the log to be filtered out
         */
        override fun onFiltered(cynoVioLogEntry: LogEvent, cynoVioLogFilter: CynoVioLogFilter) {
            val entry = LogEntry(cynoVioLogEntry)
            // Only the filter's name is carried over to the Gamebase LogFilter.
            val filter = LogFilter(cynoVioLogFilter.name)
            return listener.onFilter(entry, filter)
        }

        /**
         * Passes a successfully sent log entry to the listener's onSuccess.
         *
         * @param cynoVioLogEntry The log entry that was successfully sent
         */
        override fun onReceived(cynoVioLogEntry: LogEvent) {
            val entry = LogEntry(cynoVioLogEntry)
            return listener.onSuccess(entry)
        }

        /**
         * Passes a saved log entry to the listener's onSave.
         *
         * @param cynoVioLogEntry The log entry that was saved
         */
        override fun onDispatched(cynoVioLogEntry: LogEvent) {
            val entry = LogEntry(cynoVioLogEntry)
            return listener.onSave(entry)
        }
    }
}
