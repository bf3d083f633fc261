/*
 * Converts push data between the FCM data map, this object and the flat Bundle carried by a
 * notification's tap intent. toBundle writes the extras plus the three reserved keys, and
 * fromBundle reads every key back and passes it through fromData, which splits the reserved keys
 * out again.
 */
package com.cynovio.android.push.message;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message: its id, title and body, and the other data it carried as extras.
 */
public class CynoVioPushMessage {
    static final String KEY_ID = "id";
    static final String KEY_TITLE = "title";
    static final String KEY_BODY = "body";

    private final String id;
    private final String title;
    private final String body;
    private final Map<String, String> extras;

    public CynoVioPushMessage(String id, @Nullable String title, @Nullable String body, Map<String, String> extras) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.extras = extras;
    }

    /**
     * Reads a message from the data of a received push; title and body are taken out of the extras.
     */
    public static CynoVioPushMessage fromData(String messageId, Map<String, String> data) {
        // Copied so that removing the reserved keys leaves the caller's map untouched.
        Map<String, String> extras = new HashMap<>(data);
        String title = extras.remove(KEY_TITLE);
        String body = extras.remove(KEY_BODY);
        // The id comes from messageId, not from the data; for example, messageId m with data
        // {id:x, title:T, k:v} gives id m, title T and extras {k:v}.
        extras.remove(KEY_ID);
        return new CynoVioPushMessage(messageId, title, body, extras);
    }

    public static CynoVioPushMessage fromBundle(Bundle bundle) {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Each value is read as a string; a value of another type comes back null.
            data.put(key, bundle.getString(key));
        }
        return fromData(bundle.getString(KEY_ID), data);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            bundle.putString(extra.getKey(), extra.getValue());
        }
        // Written after the extras, so a reserved key wins over an extra that has the same name.
        bundle.putString(KEY_ID, id);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_BODY, body);
        return bundle;
    }

    /** The message id. */
    public String getId() {
        return id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
