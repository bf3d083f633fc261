/*
 * Push support built on static state that initialize sets. Both token calls first fetch the FCM
 * token, then run the server request on a single background executor and post the outcome to the
 * UI thread. A received message is checked against the stored notification options and may be
 * shown as a notification; a tap on it comes back through PushActionReceiver and onAction.
 * initialize must run before the token calls, or their callback gets an IllegalStateException at
 * once.
 */
package com.cynovio.android.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;

import com.cynovio.android.http.BaseHttpResponse;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.NotificationOptions;
import com.cynovio.android.push.notification.NotificationOptionsStore;
import com.cynovio.android.util.MainThreadRunner;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The push service: registers this device's token with the user's agreement on the push server,
 * reads it back, shows received messages as notifications and tells the listener of them.
 * Callbacks and the listener run on the UI thread.
 */
public final class CynoVioPush {
    /**
     * The token calls accept only this push type; any other value given to initialize makes them
     * fail.
     */
    public static final String PUSH_TYPE_FCM = "FCM";
    private static final String DEFAULT_URL = "https://api-push.cynovio.example";
    private static final String CHANNEL_ID = "cynovio.push";
    /**
     * One thread, so server calls never run at the same time as each other.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Stored as the application context so the static field does not keep an Activity alive; a
     * non-null value is what marks the service as initialized.
     */
    private static Context appContext;
    private static String appKey;
    private static String pushType;
    /**
     * Read when each message callback runs, not when the message arrives, so a listener set or
     * cleared in between still takes effect.
     */
    private static PushListener listener;

    private CynoVioPush() {
    }

    public interface TokenInfoCallback {
        void onResult(@Nullable TokenInfo tokenInfo, @Nullable Exception error);
    }

    public static void initialize(Context context, String appKey, String pushType) {
        CynoVioPush.appContext = context.getApplicationContext();
        CynoVioPush.appKey = appKey;
        CynoVioPush.pushType = pushType;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void setListener(@Nullable PushListener listener) {
        CynoVioPush.listener = listener;
    }

    /**
     * Registers the device token for the user with the agreement, and answers what was registered.
     */
    public static void registerToken(final String userId, final PushAgreement agreement, final TokenInfoCallback callback) {
        withToken(callback, new TokenTask() {
            @Override
            public TokenInfo run(String token) throws Exception {
                // Country, language and time zone come from the device defaults at the moment of
                // registration.
                Locale locale = Locale.getDefault();
                JSONObject body = new JSONObject()
                        .put("pushType", pushType)
                        .put("token", token)
                        .put("userId", userId)
                        .put("country", locale.getCountry())
                        .put("language", locale.getLanguage())
                        .put("timeZone", TimeZone.getDefault().getID())
                        .put("allowNotifications", agreement.isAllowNotifications())
                        .put("allowAdvertisements", agreement.isAllowAdvertisements())
                        .put("allowNightAdvertisements", agreement.isAllowNightAdvertisements());
                // An empty query gives the bare tokens collection URL for the POST.
                return call("POST", tokensUrl(""), body.toString());
            }
        });
    }

    /**
     * Reads back what is registered for the user with this device's token.
     */
    public static void queryTokenInfo(final String userId, final TokenInfoCallback callback) {
        withToken(callback, new TokenTask() {
            @Override
            public TokenInfo run(String token) throws Exception {
                // Both values are URL-encoded so that & or = inside them cannot split the query; a
                // null userId throws here and reaches the callback as the error.
                String query = "?userId=" + URLEncoder.encode(userId, "UTF-8")
                        + "&token=" + URLEncoder.encode(token, "UTF-8");
                return call("GET", tokensUrl(query), null);
            }
        });
    }

    private interface TokenTask {
        TokenInfo run(String token) throws Exception;
    }

    private static void withToken(final TokenInfoCallback callback, final TokenTask task) {
        // This check happens before Firebase is used, and in this case the callback runs directly
        // on the caller's thread instead of being posted.
        if (!isInitialized() || !PUSH_TYPE_FCM.equals(pushType)) {
            callback.onResult(null, new IllegalStateException("The push service is not initialized for the push type(" + pushType + ")."));
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(tokenTask -> {
            // A failed token fetch is reported from the Task completion listener, which runs on
            // the main thread by default, without going through the executor.
            if (!tokenTask.isSuccessful()) {
                callback.onResult(null, tokenTask.getException());
                return;
            }
            final String token = tokenTask.getResult();
            // The network request must stay off the main thread, so it moves to the executor.
            EXECUTOR.execute(() -> {
                TokenInfo tokenInfo = null;
                Exception error = null;
                // Any exception, whether from JSON, HTTP or the server header, goes to the
                // callback instead of propagating, so the callback gets either a TokenInfo or an
                // exception.
                try {
                    tokenInfo = task.run(token);
                } catch (Exception e) {
                    error = e;
                }
                // Copied into final locals because the lambda cannot capture the variables that
                // were reassigned above.
                final TokenInfo result = tokenInfo;
                final Exception failure = error;
                MainThreadRunner.post(() -> callback.onResult(result, failure));
            });
        });
    }

    private static URL tokensUrl(String query) throws IOException {
        // The override is read on every call, so changing it affects later requests without
        // initializing again.
        URL base = PushUrlOverride.getOverrideUrl();
        String baseUrl = base != null ? base.toString() : DEFAULT_URL;
        // Example: appKey "a b" with query "?userId=u" builds DEFAULT_URL +
        // "/push/v1/appkeys/a+b/tokens?userId=u".
        return new URL(baseUrl + "/push/v1/appkeys/" + URLEncoder.encode(appKey, "UTF-8") + "/tokens" + query);
    }

    /**
     * The server answers {"header":{"isSuccessful","resultCode","resultMessage"},"token":{...}}.
     */
    private static TokenInfo call(String method, URL url, @Nullable String body) throws IOException, JSONException {
        // Only the response body is read here.
        BaseHttpResponse response = HttpClient.execute(new PushServerRequest(method, url, body), BaseHttpResponse.class);
        JSONObject json = new JSONObject(response.getBody());
        JSONObject header = json.getJSONObject("header");
        // A false isSuccessful becomes an IOException; optInt and optString give 0 and "" when the
        // code or message is missing.
        if (!header.getBoolean("isSuccessful")) {
            throw new IOException("Push server error(" + header.optInt("resultCode") + "): " + header.optString("resultMessage"));
        }
        JSONObject token = json.getJSONObject("token");
        // Every token field is required; a missing one throws JSONException, which reaches the
        // callback as the error.
        PushAgreement agreement = new PushAgreement(token.getBoolean("allowNotifications"), token.getBoolean("allowAdvertisements"),
                token.getBoolean("allowNightAdvertisements"));
        // updateDateTime is taken as epoch milliseconds, which is what Date(long) expects.
        return new TokenInfo(token.getString("pushType"), token.getString("token"), token.getString("userId"),
                token.getString("country"), token.getString("timeZone"), new Date(token.getLong("updateDateTime")),
                token.getString("language"), agreement);
    }

    /**
     * A received message goes to the listener, and is shown as a notification unless the app is in
     * the foreground and the options hide notifications there.
     */
    static void onMessageReceived(Context context, final CynoVioPushMessage message) {
        NotificationOptions options = NotificationOptionsStore.load(context);
        // Options that were never saved, or that fail to parse, fall back to the defaults.
        if (options == null) {
            options = NotificationOptions.defaults();
        }
        // Example: with the defaults, where the foreground setting is off, a message that arrives
        // while the app is in front is not shown, but the listener is still told below.
        if (options.isForegroundEnabled() || !isInForeground()) {
            notify(context, message, options);
        }
        // Posted because FirebaseMessagingService delivers messages off the main thread.
        MainThreadRunner.post(() -> {
            PushListener current = listener;
            if (current != null) {
                current.onMessageReceived(message);
            }
        });
    }

    static void onAction(PushAction action) {
        // Copied to a local so a concurrent setListener(null) between the check and the call
        // cannot cause a NullPointerException.
        PushListener current = listener;
        if (current != null) {
            current.onAction(action);
        }
    }

    private static boolean isInForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Only IMPORTANCE_FOREGROUND counts, so an app that is visible but not in front is treated
        // as in the background.
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    @SuppressWarnings("deprecation")
    private static void notify(Context context, CynoVioPushMessage message, NotificationOptions options) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O on, a channel is required; creating one whose id already exists is
        // allowed, so this runs for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(options.isBadgeEnabled());
            if (options.getSound() != null) {
                // From O on the sound belongs to the channel; the builder's setSound below matters
                // only on older versions.
                channel.setSound(options.getSound(), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int appIcon = context.getApplicationInfo().icon;
        // Order of choice is the options' icon, then the app icon, then the platform default; for
        // example, smallIcon 0 with an app icon of 0 gives sym_def_app_icon.
        int icon = options.getSmallIcon() != 0 ? options.getSmallIcon() : appIcon != 0 ? appIcon : android.R.drawable.sym_def_app_icon;
        Uri sound = options.getSound();
        // The hash of the id is both the request code and the notification id, so a repeated id
        // replaces the earlier notification; a null id becomes "null" instead of throwing.
        int requestCode = String.valueOf(message.getId()).hashCode();
        // The whole message, extras included, travels in the tap intent so the receiver can
        // rebuild it.
        Intent tap = new Intent(context, PushActionReceiver.class).putExtras(message.toBundle());
        // setPriority affects only versions before O. FLAG_UPDATE_CURRENT puts this message's
        // extras into any PendingIntent with the same request code, and Android 12 and later
        // require FLAG_IMMUTABLE.
        builder.setSmallIcon(icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setPriority(options.getPriority())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, requestCode, tap,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (sound != null) {
            builder.setSound(sound);
        }
        manager.notify(requestCode, builder.build());
    }
}
