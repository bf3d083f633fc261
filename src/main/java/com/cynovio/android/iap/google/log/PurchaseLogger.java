package com.cynovio.android.iap.google.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * 결제 작업의 로그를 남깁니다. 각 줄은 작업 태그, 이벤트, 사용자와 덧붙일 정보를 가집니다.
 */
public class PurchaseLogger {

    private final GoogleBillingApi client;

    private PurchaseLogger(GoogleBillingApi client) {
        this.client = client;
    }

    public static PurchaseLogger create(@NonNull GoogleBillingApi client) {
        return new PurchaseLogger(client);
    }

    private void send(boolean error, @Nullable String tag, @NonNull String event, @NonNull String message,
                      @Nullable IapAccount user, @Nullable IapException e, @Nullable PurchaseLogInfo info) {
        Map<String, String> fields = new HashMap<>();
        if (info != null) {
            fields.putAll(info.getFields());
        }
        fields.put("action", String.valueOf(tag));
        fields.put("event", event);
        fields.put("storeCode", client.getStoreCode());
        if (user != null) {
            fields.put("userId", user.getAccountId());
        }
        if (e != null) {
            fields.put("resultCode", String.valueOf(e.getResult().getCode()));
        }
        if (error) {
            IapLogger.error("PurchaseLogger", "[" + event + "] " + message + " " + fields);
        } else {
            IapLogger.info("PurchaseLogger", "[" + event + "] " + message + " " + fields);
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
