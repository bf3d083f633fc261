package com.cynovio.android.unity.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts that never throw: a value that JSONObject refuses is left out.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static JSONObject putStringSafe(JSONObject object, String key, String value) {
        return putSafe(object, key, value);
    }

    public static JSONObject putLongSafe(JSONObject object, String key, long value) {
        return putSafe(object, key, value);
    }

    public static JSONObject putJSONObjectSafe(JSONObject object, String key, JSONObject value) {
        return putSafe(object, key, value);
    }

    private static JSONObject putSafe(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException ignored) {
            // the key is left out.
        }
        return object;
    }
}
