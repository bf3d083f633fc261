package com.cynovio.android.push.u;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the notification options that later notifications are shown with.
 */
public final class a {
    private static final String PREFERENCES = "com.cynovio.android.push";
    private static final String KEY = "notification.options";

    private a() {
    }

    /** Keeps the options. */
    public static void a(Context context, b options) {
        JSONObject json = new JSONObject();
        try {
            json.put("priority", options.f());
            json.put("smallIcon", options.g());
            json.put("sound", options.h() != null ? options.h().toString() : null);
            json.put("badge", options.j());
            json.put("foreground", options.k());
        } catch (JSONException e) {
            return;
        }
        preferences(context).edit().putString(KEY, json.toString()).apply();
    }

    /** The options kept, or null when none are. */
    @Nullable
    public static b b(Context context) {
        String saved = preferences(context).getString(KEY, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            String sound = json.optString("sound", "");
            return new b(json.getInt("priority"), json.getInt("smallIcon"),
                    sound.isEmpty() ? null : Uri.parse(sound),
                    json.getBoolean("badge"), json.getBoolean("foreground"));
        } catch (JSONException e) {
            return null;
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
