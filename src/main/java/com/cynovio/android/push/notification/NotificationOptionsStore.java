/*
 * Saves NotificationOptions as one JSON string in private SharedPreferences, where the push
 * service reads them each time a message arrives. save and load use the same keys, and load
 * returns null when nothing can be read so that the caller falls back to the defaults.
 */
package com.cynovio.android.push.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the notification options that later notifications are shown with.
 */
public final class NotificationOptionsStore {
    private static final String PREFERENCES = "com.cynovio.android.push";
    private static final String KEY = "notification.options";

    private NotificationOptionsStore() {
    }

    /** Keeps the options. */
    public static void save(Context context, NotificationOptions options) {
        JSONObject json = new JSONObject();
        try {
            json.put("priority", options.getPriority());
            json.put("smallIcon", options.getSmallIcon());
            // Putting null removes the key, so an unset sound is simply left out of the JSON.
            json.put("sound", options.getSound() != null ? options.getSound().toString() : null);
            json.put("badge", options.isBadgeEnabled());
            json.put("foreground", options.isForegroundEnabled());
        } catch (JSONException e) {
            // If building the JSON fails, the options saved earlier stay as they are.
            return;
        }
        // apply writes in the background, but a load right after it in the same process already
        // sees the new value.
        preferences(context).edit().putString(KEY, json.toString()).apply();
    }

    /** The options kept, or null when none are. */
    @Nullable
    public static NotificationOptions load(Context context) {
        String saved = preferences(context).getString(KEY, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            // A missing sound key becomes "", which gives no sound and matches how save leaves a
            // null sound out.
            String sound = json.optString("sound", "");
            return new NotificationOptions(json.getInt("priority"), json.getInt("smallIcon"),
                    sound.isEmpty() ? null : Uri.parse(sound),
                    json.getBoolean("badge"), json.getBoolean("foreground"));
        } catch (JSONException e) {
            // Corrupt or incomplete data is treated the same as nothing saved.
            return null;
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
