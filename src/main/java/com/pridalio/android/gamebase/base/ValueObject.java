package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

/**
 * A data class that reads and writes itself as JSON.
 */
public class ValueObject {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
