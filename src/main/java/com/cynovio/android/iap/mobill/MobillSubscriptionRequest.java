/*
 * Builds the JSON body that verifies a completed store purchase, paired with an optional access
 * token that stays outside the JSON. The builder collects the fields through chained setters, and
 * build checks them and assembles the JSON once. The finished request then only hands out that
 * object and the token.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.InternalLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verification of a purchase made without a reservation, with the price the store charged.
 */
public class MobillSubscriptionRequest {
    /**
     * Fully assembled by the builder; toJson returns this same instance rather than a copy.
     */
    private final JSONObject json;
    @Nullable
    private final String accessToken;

    private MobillSubscriptionRequest(JSONObject json, @Nullable String accessToken) {
        this.json = json;
        this.accessToken = accessToken;
    }

    public static MobillSubscriptionRequestBuilder builder() {
        return new MobillSubscriptionRequestBuilder();
    }

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    @NonNull
    JSONObject toJson() {
        return json;
    }

    public static class MobillSubscriptionRequestBuilder {
        private String userId;
        private String purchaseData;
        private String signature;
        /**
         * A primitive with a default of 0, so a request built without setPrice still sends "price"
         * as 0.0.
         */
        private float price;
        private String priceCurrencyCode;
        private String accessToken;
        private MobillService config;

        public MobillSubscriptionRequestBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public MobillSubscriptionRequestBuilder setPurchaseData(String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        public MobillSubscriptionRequestBuilder setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public MobillSubscriptionRequestBuilder setPrice(float price) {
            this.price = price;
            return this;
        }

        public MobillSubscriptionRequestBuilder setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public MobillSubscriptionRequestBuilder setAccessToken(@Nullable String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * The client whose store the purchase was made in.
         */
        public MobillSubscriptionRequestBuilder setConfig(MobillService config) {
            this.config = config;
            return this;
        }

        public MobillSubscriptionRequest build() {
            // userId and purchaseData go through the emptiness check and config through the null
            // check before any JSON is made; signature, currency and accessToken are not checked.
            InternalLog.checkNotEmpty(userId, "User ID cannot be null or empty.");
            InternalLog.checkNotEmpty(purchaseData, "Purchase data cannot be null or empty.");
            InternalLog.checkNotNull(config, "Config cannot be null.");
            try {
                // putOpt skips a null value, so a missing signature or currency leaves its key out
                // instead of writing null; the store code comes from config and userChannel is a
                // constant.
                JSONObject json = new JSONObject()
                        .putOpt("marketId", config.getStoreCode())
                        .putOpt("userChannel", "GF")
                        .putOpt("userKey", userId)
                        .putOpt("purchaseData", purchaseData)
                        .putOpt("signature", signature)
                        .putOpt("price", price)
                        .putOpt("currency", priceCurrencyCode);
                return new MobillSubscriptionRequest(json, accessToken);
            } catch (JSONException e) {
                // org.json rejects a NaN or infinite number, so a price such as Float.NaN surfaces
                // here as an unchecked exception.
                throw new IllegalArgumentException(e);
            }
        }
    }
}
