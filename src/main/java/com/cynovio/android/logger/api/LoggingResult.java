/*
 * Holds the code, message and optional extras of one logging outcome, used both for each
 * resultList entry and inside LoggingException; a code of 0 means success.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggingResult {
    private final int code;
    private final String message;
    private final Map<String, Object> extras;

    LoggingResult(int code, @NonNull String message) {
        this(code, message, null);
    }

    LoggingResult(int code, @NonNull String message, @Nullable Map<String, Object> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public Map<String, Object> getExtras() {
        return extras;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getExtra(@NonNull String key) {
        if (extras == null) {
            return null;
        }

        final Object value = extras.get(key);

        // Only String values are returned: an extra holding the number 5 gives null, the same as a
        // missing key or no extras at all.
        if (value instanceof String) {
            return (String) value;
        }

        return null;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    @NonNull
    public String toString() {
        try {
            // Extras are copied into a JSONObject only for printing, and null extras leave that
            // field out.
            return new JSONObject()
                    .put("code", code)
                    .putOpt("message", message)
                    .putOpt("extras", extras != null ? new JSONObject(extras) : null)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
