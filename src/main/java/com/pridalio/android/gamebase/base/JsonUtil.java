/*
 * Converts between Java maps or lists and org.json values. toMap parses JSON text into nested
 * HashMaps and ArrayLists through fromJson, which recurses into every object and array. The other
 * direction goes through JSONObject.wrap.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maps, lists and JSON text.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static JSONObject toJSONObject(Map<String, ?> map) {
        return map == null ? null : (JSONObject) JSONObject.wrap(map);
    }

    public static String toJSONString(Object object) throws JSONException {
        if (object == null) {
            return null;
        }
        final Object wrapped = JSONObject.wrap(object);
        // wrap gives a String back for string input; quote adds the JSON quotes and escapes, so a
        // becomes "a" and the result is valid JSON text. Other values print through their own
        // toString, for example a map as a JSON object.
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }

    /**
     * Null text gives null. Text that is not a JSON object, such as "[1,2]" or malformed input,
     * also gives null rather than an exception.
     */
    public static Map<String, Object> toMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Unlike the String overload, this one declares JSONException and lets it reach the caller.
     */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        final Map<String, Object> map = new HashMap<>();
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            final JSONArray array = (JSONArray) value;
            final List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        // The JSONObject.NULL sentinel becomes a real null, so {"a":null} yields a map with key a
        // mapped to null. Numbers, strings and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
