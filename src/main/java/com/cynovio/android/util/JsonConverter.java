/*
 * Wraps one value and converts it in either direction. toJson walks maps and collections into
 * JSONObject and JSONArray, and toMap walks a JSONObject back into HashMaps and ArrayLists. Both
 * recurse through nested containers. Java null becomes JSONObject.NULL on the way in and turns
 * back into null on the way out.
 */
package com.cynovio.android.util;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON and plain maps and lists, nested values included.
 */
public class JsonConverter {
    private final Object value;

    public JsonConverter(Object value) {
        this.value = value;
    }

    /** Maps become JSONObjects and collections JSONArrays, recursively. */
    public Object toJson() {
        return toJson(value);
    }

    /** The value must be a JSONObject (or its text); nested objects and arrays become maps and lists. */
    @NonNull
    public Map<String, Object> toMap() throws JSONException {
        // Any value that is not a JSONObject is turned into text and parsed, so a JSONArray or
        // non-object text throws JSONException; a null value becomes the text "null", which fails
        // too.
        JSONObject object = value instanceof JSONObject ? (JSONObject) value : new JSONObject(String.valueOf(value));
        return toMap(object);
    }

    private static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys become text via String.valueOf, so a null key is stored as "null", and
                    // two keys with the same text overwrite each other.
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (JSONException ignored) {
                    // A value JSON cannot hold (NaN) is left out.
                }
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                // Every item is kept, including nulls, which arrive as JSONObject.NULL.
                array.put(toJson(item));
            }
            return array;
        }
        // Anything else, a Java array included, is returned as it is.
        return value == null ? JSONObject.NULL : value;
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // get does not fail here because the key was just read from the object; a JSON null
            // arrives as JSONObject.NULL.
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        // Example: {"a":[1,null]} becomes a map whose "a" holds a list of 1 and null.
        return value == JSONObject.NULL ? null : value;
    }
}
