/*
 * Collects the fields of one purchase-status record into a JSON object through chained builder
 * calls, each writing one key. build wraps the builder's own JSONObject without copying it, so the
 * query and its builder share it and later builder calls change the built query.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase-state event (RESERVED, PURCHASING, PURCHASED, ...) for the server's records.
 */
public class PurchaseStatusQuery {
    private final JSONObject json;

    private PurchaseStatusQuery(JSONObject json) {
        this.json = json;
    }

    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    JSONObject toJson() {
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        return "PurchaseStatusQuery: " + json;
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        /**
         * A null value is skipped rather than removing the key, so store("a") followed by
         * store(null) leaves "a"; a repeated non-null value replaces the earlier one.
         */
        private Builder put(String key, Object value) {
            try {
                // putOpt leaves a null value out.
                json.putOpt(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Builder store(String store) {
            return put("store", store);
        }

        public Builder source(String source) {
            return put("source", source);
        }

        public Builder paymentId(String paymentId) {
            return put("paymentId", paymentId);
        }

        public Builder status(String status) {
            return put("status", status);
        }

        public Builder reason(String reason) {
            return put("reason", reason);
        }

        public Builder message(String message) {
            return put("message", message);
        }

        public Builder details(String details) {
            return put("details", details);
        }

        /**
         * Stored as a JSON number, not a string.
         */
        public Builder timestamp(long timestamp) {
            return put("timestamp", timestamp);
        }

        public PurchaseStatusQuery build() {
            // No field is required, so a builder with nothing set yields an empty object.
            return new PurchaseStatusQuery(json);
        }
    }
}
