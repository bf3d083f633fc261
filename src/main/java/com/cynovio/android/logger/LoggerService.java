/*
 * Creates or reuses a Logger for a name and routes its delivery callbacks. Events whose type is
 * CRASH or CRASH_FROM_INACTIVATED_STATE, in any letter case, go to the LogSourceHandler, and all
 * other events go to the optional LoggerListener. With exception catching on, the constructor
 * starts a MessageLogger, builds the LogSourceHandler over the logger and that source, and then
 * starts the crash EventHandlers that feed it. logThrowable serializes a Throwable, Base64-encodes
 * it and submits it through the same logger that sendEvent uses.
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.SdkLog;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.crash.CoreEventHandler;
import com.cynovio.android.crash.ContextInfo;
import com.cynovio.android.crash.EventHandler;
import com.cynovio.android.crash.EventSink;
import com.cynovio.android.crash.Interceptor;
import com.cynovio.android.crash.LogSourceHandler;
import com.cynovio.android.crash.Serializer;
import com.cynovio.android.crash.ThrowableLog;
import com.cynovio.android.crash.ThrowableLogEvent;
import com.cynovio.android.crash.ThrowableSerializer;
import com.cynovio.android.crash.message.MessageEvent;
import com.cynovio.android.crash.message.MessageSource;
import com.cynovio.android.crash.ndk.NdkCrashHandler;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.settings.ConsoleSettings;
import com.cynovio.android.usage.FeatureUsage;

import java.util.Map;

/**
 * Wraps one named Logger. When exception catching is on, it also wires crash handlers so
 * crash events go through the LogSourceHandler while other events reach the user listener.
 */
class LoggerService {
    /**
     * Taken from LoggerFactory as-is when a logger of the same name already exists; every submit
     * goes through it.
     */
    private final Logger logger;

    /**
     * Used by logThrowable and also handed to the crash handlers, so manual and caught throwables
     * are serialized the same way.
     */
    private final ThrowableSerializer serializer;

    /**
     * Set only when exception catching is on; otherwise null, and logThrowable then sends no user
     * id.
     */
    private MessageSource userIdProvider;

    /**
     * Null unless exception catching is on; forwardToDispatcher checks it, so crash events then go
     * nowhere.
     */
    private LogSourceHandler dispatcher;

    /**
     * Read on each callback, so a change through setListener applies from the next event on.
     */
    private LoggerListener listener;

    /**
     * Installed on the logger in the constructor; each of the four callbacks picks its target the
     * same way, by the event type.
     */
    private class ForwardingListener implements Logger.Listener {

        @Override
        public void onSuccess(@NonNull Logger logger, @NonNull LogEvent event) {
            if (isCrashEvent(event)) {
                forwardToDispatcher(event);
            } else {
                if (listener != null) {
                    listener.onReceived(event);
                }
            }
        }

        @Override
        public void onFiltered(@NonNull Logger logger, @NonNull LogEvent event, @NonNull LogFilter filter) {
            if (isCrashEvent(event)) {
                forwardToDispatcher(event);
            } else {
                if (listener != null) {
                    listener.onFiltered(event, filter);
                }
            }
        }

        @Override
        public void onError(@NonNull Logger logger, @NonNull LogEvent event, @NonNull Exception exception) {
            if (isCrashEvent(event)) {
                forwardToDispatcher(event);
            } else {
                if (listener != null) {
                    listener.onError(event, exception);
                }
            }
        }

        /**
         * A dropped non-crash event is reported to the listener through onDispatched.
         */
        @Override
        public void onDropped(@NonNull Logger logger, @NonNull LogEvent event) {
            if (isCrashEvent(event)) {
                forwardToDispatcher(event);
            } else {
                if (listener != null) {
                    listener.onDispatched(event);
                }
            }
        }

        private void forwardToDispatcher(@NonNull LogEvent event) {
            if (dispatcher != null) {
                dispatcher.handleLog(event);
            }
        }

        /**
         * Matching ignores case, so crash or Crash count too; a null type matches neither, because
         * equalsIgnoreCase on a literal returns false for null.
         */
        private boolean isCrashEvent(@NonNull LogEvent event) {
            final String type = event.getType();
            return "CRASH".equalsIgnoreCase(type) ||
                    "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(type);
        }
    }

    /**
     * Turns each message from the MessageSource into a MessageEvent and submits it through the
     * same logger, so these events also pass through ForwardingListener.
     */
    private class MessageLogger extends MessageSource {
        @Override
        protected void onMessage(@NonNull String message) {
            final MessageEvent.Builder builder = new MessageEvent.Builder();

            builder.setMessage(message);

            final MessageEvent event = builder.build();
            sendEvent(event);
        }
    }

    LoggerService(@NonNull Context context, @NonNull String name, final ServiceZone zone, final boolean catchExceptionEnabled) {
        this.logger = createLogger(context, name, zone);
        // The listener is set before any handler starts, so crash events raised by the handlers
        // already find ForwardingListener.
        this.logger.setEventListener(new ForwardingListener());
        this.serializer = new ThrowableSerializer(new ContextInfo(context));

        // Order matters: the source starts before the dispatcher that reads it is built, and the
        // handlers start last, once the dispatcher they write to exists.
        if (catchExceptionEnabled) {
            this.userIdProvider = new MessageLogger();
            this.userIdProvider.start();

            this.dispatcher = new LogSourceHandler(this.logger, this.userIdProvider);

            EventHandler handlers[] = createEventHandlers(context.getApplicationContext(), this.serializer, this.dispatcher);

            for (EventHandler subject : handlers) {
                subject.start();
            }
        }
    }

    @NonNull
    private static Logger createLogger(@NonNull Context context, @NonNull String name, final ServiceZone zone) {
        // A logger already registered under this name is reused unchanged, so the zone and the
        // ConsoleSettings loader below apply only when the logger is first created.
        if (LoggerFactory.getInstance().hasLogger(name)) {
            return LoggerFactory.getInstance().getLogger(name);
        }

        final LoggerFactory factory = LoggerFactory.getInstance();
        final LoggerConfiguration.Builder builder = new LoggerConfiguration.Builder();

        // The name doubles as the app key of the new logger.
        builder.setAppKey(name);
        builder.setSettingsLoader(new ConsoleSettings());
        builder.setServiceZone(zone);
        return factory.create(context, builder.build());
    }

    /**
     * Returns the core handler first, followed by the NDK handler only when it is enabled and
     * could be created, so the array has one or two entries.
     */
    private static EventHandler[] createEventHandlers(final Context context, final Serializer serializer, final EventSink sink) {
        boolean ndkEnabled = false;

        try {
            // The NDK switch is the manifest meta-data boolean cynovio_crash_reporter_ndk_enabled;
            // a missing bundle, a missing key or a failed lookup all leave it false.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (ai.metaData != null) {
                ndkEnabled = ai.metaData.getBoolean("cynovio_crash_reporter_ndk_enabled", false);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            SdkLog.debug("CynoVioLoggerService", "Unable to get PackageManager while determining if Crash reporter NDK should be initialized.");
        }

        EventHandler coreHandler = CoreEventHandler.create(serializer, sink);

        if (ndkEnabled) {
            // Usage is reported before creation, so it is counted even when creation then fails.
            FeatureUsage.report(context, "crash-reporter-ndk");
            try {
                EventHandler nativeHandler = NdkCrashHandler.create(context, sink);
                return new EventHandler[]{coreHandler, nativeHandler};
            } catch (Throwable e) {
                SdkLog.warn("CynoVioLoggerService", "Failed to initialize NDK crash reporting.");
            }
        }
        return new EventHandler[]{coreHandler};
    }

    void addInterceptor(@NonNull Interceptor interceptor) {
        // NOTE: dispatcher is not initialized while "Catch Exception" is deactivated
        if (dispatcher != null) {
            dispatcher.attach(interceptor);
        }
    }

    void logEvent(@NonNull ThrowableLogEvent event) {
        sendEvent(event);
    }

    void sendEvent(@NonNull LogEvent event) {
        // Every event, crash or not, goes through submit; outcomes return through
        // ForwardingListener.
        logger.submit(event);
    }

    void setListener(@Nullable LoggerListener listener) {
        this.listener = listener;
    }

    void setAttribute(@NonNull String key, @Nullable Object extra) {
        // Delegates straight to the logger; nothing is kept in this class.
        logger.setGlobalField(key, extra);
    }


    void logThrowable(@Nullable String type, @Nullable String message, @NonNull Throwable throwable, @Nullable Map<String, Object> extras) {
        final String userId;

        // isEnabled is checked as well, so a source that exists but is disabled adds no user id.
        if (userIdProvider != null && userIdProvider.isEnabled()) {
            userId = userIdProvider.getValue();
        } else {
            userId = null;
        }

        final byte[] rawData = serializer.serialize(throwable);
        // NO_WRAP keeps the body on one line; every 3 bytes become 4 characters, so 300 serialized
        // bytes give a 400-character body.
        final String body = Base64.encodeToString(rawData, Base64.NO_WRAP);

        final ThrowableLog.Builder eventBuilder = new ThrowableLog.Builder();

        eventBuilder.setType(type);
        eventBuilder.setMessage(message);
        eventBuilder.setBody(body);
        eventBuilder.setUserId(userId);
        eventBuilder.setExtras(extras);

        // Goes through logEvent to the logger, not to the dispatcher; a null type or message is
        // passed on unchanged.
        logEvent(eventBuilder.build());
    }
}
