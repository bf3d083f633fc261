package com.cynovio.android.unity.core;

import org.json.JSONObject;

public final class ValidatePayload {

    private ValidatePayload() {
    }

    /**
     * True when the payload holds every one of the keys.
     */
    public static boolean hasParameters(JSONObject payload, String... keys) {
        for (String key : keys) {
            if (!payload.has(key)) {
                return false;
            }
        }
        return true;
    }
}
