/*
 * Builder collects the code and message into a map under the keys "code" and "message"; build
 * hands that same map to the ObserverData without copying it.
 */
package com.pridalio.android.gamebase.observer;

import java.util.HashMap;
import java.util.Map;

/**
 * What a module publishes to the observers: a type with a code, a message and extra data.
 */
public class ObserverData {
    private final String type;
    private final Map<String, Object> data;

    private ObserverData(Builder builder) {
        this.type = builder.type;
        this.data = builder.data;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public static class Builder {
        private final String type;
        /**
         * Builder calls made after build still change the built object's map, and repeating code
         * or message replaces the earlier value.
         */
        private final Map<String, Object> data = new HashMap<>();

        public Builder(String type) {
            this.type = type;
        }

        /**
         * Example: code(200).message("OK") yields data {code=200, message=OK}, with the code boxed
         * as an Integer.
         */
        public Builder code(int code) {
            data.put("code", code);
            return this;
        }

        public Builder message(String message) {
            data.put("message", message);
            return this;
        }

        public ObserverData build() {
            return new ObserverData(this);
        }
    }
}
