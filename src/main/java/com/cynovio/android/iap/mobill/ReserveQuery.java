/*
 * Holds the inputs of a purchase reservation: the product, its type and price, the user, and an
 * optional payload, location and extra parameters. The builder gathers them, build requires only
 * the product ID and user ID, and the query then exposes them through getters without building any
 * JSON of its own. Several builder names differ from the query's: userId becomes userKey,
 * customerId becomes developerPayload, source becomes location and customParams becomes extras.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.InternalLog;

import java.util.Map;

/**
 * Reservation of one purchase: the user, the product with its price, and the caller's payload.
 */
public class ReserveQuery {
    private final String productId;
    /**
     * Boxed so that it is null when the builder's price was never called, instead of a primitive
     * default of 0.
     */
    private final Float price;
    private final String productType;
    private final String currency;
    private final String userKey;
    private final String developerPayload;
    private final String location;
    /**
     * The builder's map is kept by reference, so changes the caller later makes to that map also
     * show here.
     */
    private final Map<String, String> extras;

    private ReserveQuery(Builder builder) {
        this.productId = builder.productId;
        this.price = builder.price;
        this.productType = builder.productType;
        this.currency = builder.currency;
        this.userKey = builder.userId;
        this.developerPayload = builder.customerId;
        this.location = builder.source;
        this.extras = builder.customParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A reservation carries no access token; the server issues one with the payment sequence.
     */
    @Nullable
    public String getAccessToken() {
        return null;
    }

    public String getUserKey() {
        return userKey;
    }

    public Float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getLocation() {
        return location;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    public static class Builder {
        private String productId;
        private Float price;
        private String productType;
        private String currency;
        private String userId;
        private String customerId;
        private String source;
        private Map<String, String> customParams;

        public Builder productId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder price(float price) {
            this.price = price;
            return this;
        }

        public Builder productType(String productType) {
            this.productType = productType;
            return this;
        }

        public Builder currency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder userId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        public Builder customerId(@Nullable String customerId) {
            this.customerId = customerId;
            return this;
        }

        public Builder source(@Nullable String source) {
            this.source = source;
            return this;
        }

        /**
         * Passing null clears extras set by an earlier call, since the last call wins.
         */
        public Builder customParams(@Nullable Map<String, String> customParams) {
            this.customParams = customParams;
            return this;
        }

        public ReserveQuery build() {
            // Only these two fields are checked; price, type and currency may stay null.
            InternalLog.checkNotEmpty(productId, "Product ID cannot be null or empty.");
            InternalLog.checkNotEmpty(userId, "User ID cannot be null or empty.");
            return new ReserveQuery(this);
        }
    }
}
