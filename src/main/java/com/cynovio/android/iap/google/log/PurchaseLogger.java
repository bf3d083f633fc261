/*
 * Writes each purchase-flow event to the local IapLogger and, when a logger for the app key can be
 * had, to the cynovio Logger as a LogEvent. The four public methods differ only in level (error or
 * info) and in whether they carry an exception and a PurchaseLogInfo. All of them go through send,
 * which builds one field map and uses it for both outputs. The billing client supplies the app
 * key, store code, context and service zone on every call; this class keeps no other state.
 */
package com.cynovio.android.iap.google.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.logger.LogEvent;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.logger.LoggerConfiguration;
import com.cynovio.android.logger.LoggerFactory;
import com.cynovio.android.logger.settings.ConsoleSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * 결제 작업의 로그를 남깁니다. 각 줄은 작업 태그, 이벤트, 사용자와 덧붙일 정보를 가지며, 앱 키의
 * 로거(cynovio logger)를 거쳐 로그 수집 서버로 갑니다.
 */
public class PurchaseLogger {

    private final GoogleBillingApi client;

    private PurchaseLogger(GoogleBillingApi client) {
        this.client = client;
    }

    public static PurchaseLogger create(@NonNull GoogleBillingApi client) {
        return new PurchaseLogger(client);
    }

    /**
     * The logger of the service's app key, made once per process; null when it cannot be made.
     */
    @Nullable
    private Logger logger() {
        // Looks up the factory's logger for the app key first, and creates one only when none
        // exists yet, using console settings and the client's service zone.
        LoggerFactory factory = LoggerFactory.getInstance();
        String appKey = client.getAppKey();
        if (factory.hasLogger(appKey)) {
            return factory.getLogger(appKey);
        }
        return factory.create(client.getContext(), new LoggerConfiguration.Builder()
                .setAppKey(appKey)
                .setServiceZone(client.getServiceZone())
                .setSettingsLoader(new ConsoleSettings())
                .build());
    }

    private void send(boolean error, @Nullable String tag, @NonNull String event, @NonNull String message,
                      @Nullable IapAccount user, @Nullable IapException e, @Nullable PurchaseLogInfo info) {
        // Info fields go in first so that action, event, storeCode, userId and resultCode, written
        // after them, win over any info entry with the same key.
        Map<String, String> fields = new HashMap<>();
        if (info != null) {
            fields.putAll(info.getFields());
        }
        // A null tag is stored as the text "null".
        fields.put("action", String.valueOf(tag));
        fields.put("event", event);
        fields.put("storeCode", client.getStoreCode());
        if (user != null) {
            fields.put("userId", user.getAccountId());
        }
        if (e != null) {
            // Only the numeric code of the exception's result is logged, not its message.
            fields.put("resultCode", String.valueOf(e.getResult().getCode()));
        }
        if (error) {
            IapLogger.error("PurchaseLogger", "[" + event + "] " + message + " " + fields);
        } else {
            IapLogger.info("PurchaseLogger", "[" + event + "] " + message + " " + fields);
        }
        // The local line is written before the logger is looked up, so it still appears when the
        // logger cannot be made and the event is not submitted.
        Logger logger = logger();
        if (logger != null) {
            logger.submit(LogEvent.newBuilder()
                    .setLogLevel(error ? LogLevel.ERROR : LogLevel.INFO)
                    .setMessage("[" + event + "] " + message)
                    .setUserFields(fields)
                    .build());
        }
    }

    public void logError(@Nullable String tag, @NonNull String event, @NonNull String message,
                         @Nullable IapAccount user, @NonNull IapException e) {
        send(true, tag, event, message, user, e, null);
    }

    public void logErrorWithInfo(@Nullable String tag, @NonNull String event, @NonNull String message,
                                 @Nullable IapAccount user, @NonNull IapException e, @NonNull PurchaseLogInfo info) {
        send(true, tag, event, message, user, e, info);
    }

    public void logMessage(@Nullable String tag, @NonNull String event, @NonNull String message,
                           @Nullable IapAccount user) {
        send(false, tag, event, message, user, null, null);
    }

    public void logMessageWithInfo(@Nullable String tag, @NonNull String event, @NonNull String message,
                                   @Nullable IapAccount user, @NonNull PurchaseLogInfo info) {
        send(false, tag, event, message, user, null, info);
    }
}
