/*
 * An Exception carrying a domain, an integer code and a map of string extras, all serialized
 * together as a JSON object string. toString returns that JSON, so logging the exception prints
 * the JSON form. A cause that is itself a GamebaseException is nested as a JSON object,
 * recursively.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A Gamebase error: the domain (the class that raised it), a code and a message, with extras.
 */
public class GamebaseException extends Exception {
    private final String domain;
    private final int code;
    /**
     * Extras can be added after construction, and putExtra changes later toJsonString output; a
     * duplicate key replaces the old value.
     */
    private final Map<String, String> extras = new HashMap<>();

    public GamebaseException(String domain, int code, String message) {
        this(domain, code, message, null);
    }

    public GamebaseException(String domain, int code, Throwable cause) {
        // With a null cause the message is null too.
        this(domain, code, cause == null ? null : cause.getMessage(), cause);
    }

    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    public String toJsonString() {
        final JSONObject json = new JSONObject();
        try {
            json.put("domain", domain);
            json.put("code", code);
            json.put("message", getMessage());
            json.put("extras", new JSONObject(extras));
            // A GamebaseException cause is re-parsed from its own JSON text, so it appears as an
            // object under "error". Any other cause appears as its toString text.
            if (getCause() != null) {
                json.put("error", getCause() instanceof GamebaseException
                        ? new JSONObject(((GamebaseException) getCause()).toJsonString())
                        : getCause().toString());
            }
        } catch (Exception ignored) {
        }
        // Any exception while building is caught, so the result holds only the keys put before the
        // failure.
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
