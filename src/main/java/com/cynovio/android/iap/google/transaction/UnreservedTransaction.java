/*
 * Describes a purchase made without a prior reservation. It takes its account and user IDs from an
 * IapAccount and holds the product type, product ID and price itself. UnreservedTransactionBuilder
 * is the only way to create one, and its build() checks the string fields first. toJson adds
 * userId and the price fields to the base Transaction JSON.
 */
package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.util.InternalLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreservedTransaction extends Transaction {
    private final IapAccount purchaseInfo;
    private final String productType;
    /**
     * Price in millionths of the currency unit; for example, 1990000 stands for 1.99.
     */
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    private UnreservedTransaction(
            @NonNull IapAccount purchaseInfo,
            @NonNull String productType,
            @NonNull String productId,
            long priceAmountMicros,
            @NonNull String priceCurrencyCode
    ) {
        super(productId);
        this.purchaseInfo = purchaseInfo;
        this.productType = productType;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    static UnreservedTransactionBuilder builder(IapAccount purchaseInfo) {
        return new UnreservedTransactionBuilder(purchaseInfo);
    }

    @Nullable
    @Override
    public String getObfuscatedAccountId() {
        return purchaseInfo.getObfuscatedAccountId();
    }

    @NonNull
    @Override
    public String getProductType() {
        return productType;
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        // priceAmountMicros is a primitive long, so putOpt always writes it; userId is omitted
        // when the account ID is null.
        return super.toJson()
                .putOpt("userId", purchaseInfo.getAccountId())
                .putOpt("priceAmountMicros", priceAmountMicros)
                .putOpt("priceCurrencyCode", priceCurrencyCode);
    }

    @NonNull
    @Override
    public String toString() {
        return "IapUnreservedTransaction: " + toJsonString();
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    public String getUserId() {
        return purchaseInfo.getAccountId();
    }

    public static class UnreservedTransactionBuilder {
        private final IapAccount purchaseInfo;

        private String productType;
        private String productId;
        private long priceAmountMicros;
        private String priceCurrencyCode;

        private UnreservedTransactionBuilder(IapAccount purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
        }

        @NonNull
        public UnreservedTransactionBuilder priceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        @NonNull
        public UnreservedTransactionBuilder priceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * Product type, product ID and currency code are checked with InternalLog.checkNotEmpty.
         * priceAmountMicros is not checked and stays 0 if its setter is never called.
         */
        @NonNull
        public UnreservedTransaction build() {
            InternalLog.checkNotEmpty(productType, "Product type cannot be null or empty.");
            InternalLog.checkNotEmpty(productId, "Product ID cannot be null or empty.");
            InternalLog.checkNotEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");

            return new UnreservedTransaction(
                    purchaseInfo, productType, productId,
                    priceAmountMicros, priceCurrencyCode
            );
        }

        @NonNull
        public UnreservedTransactionBuilder productId(String productId) {
            this.productId = productId;
            return this;
        }

        @NonNull
        public UnreservedTransactionBuilder productType(String productType) {
            this.productType = productType;
            return this;
        }
    }
}
