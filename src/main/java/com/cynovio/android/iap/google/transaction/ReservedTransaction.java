/*
 * Describes a purchase that was reserved beforehand, wrapping an IapProfile that supplies the
 * product type, the developer payload and the payment sequence. Instances come only from
 * ReservedTransactionBuilder, whose build() requires a non-empty product ID and account ID. The
 * JSON form adds paymentSeq to the base Transaction fields.
 */
package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.util.InternalLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservedTransaction extends Transaction {
    /**
     * Every getter except product ID and account ID reads through this profile, so those values
     * follow whatever it returns at call time.
     */
    private final IapProfile source;
    private final String obfuscatedAccountId;

    private ReservedTransaction(
            @NonNull IapProfile source,
            @NonNull String productId,
            @Nullable String obfuscatedAccountId
    ) {
        super(productId);

        this.source = source;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    static ReservedTransactionBuilder builder(IapProfile source) {
        return new ReservedTransactionBuilder(source);
    }

    @Nullable
    @Override
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    @NonNull
    @Override
    public String getProductType() {
        return source.getProductType();
    }

    /**
     * Delegates to the profile's matchesEncoded so a caller can check a purchase's payload against
     * this reservation; how null is handled is up to the profile.
     */
    public boolean matchesDeveloperPayload(@Nullable String developerPayload) {
        return source.matchesEncoded(developerPayload);
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        // Builds on the base JSON; putOpt leaves out paymentSeq when the sequence is null.
        return super.toJson().putOpt("paymentSeq", source.getSequence());
    }

    @NonNull
    @Override
    public String toString() {
        return "IapReservedTransaction: " + toJsonString();
    }

    @NonNull
    public String getDeveloperPayload() {
        return source.getEncoded();
    }

    @NonNull
    public String getPaymentSeq() {
        return source.getSequence();
    }

    public static class ReservedTransactionBuilder {
        private final IapProfile source;
        @Nullable
        private String obfuscatedAccountId;
        @Nullable
        private String productId;

        private ReservedTransactionBuilder(@NonNull IapProfile source) {
            this.source = source;
        }

        @NonNull
        public ReservedTransactionBuilder obfuscatedAccountId(@Nullable String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        @NonNull
        public ReservedTransaction build() {
            InternalLog.checkNotEmpty(productId, "Product ID cannot be null or empty.");
            InternalLog.checkNotEmpty(obfuscatedAccountId, "Obfuscated account ID cannot be null or empty.");

            return new ReservedTransaction(source, productId, obfuscatedAccountId);
        }

        @NonNull
        public ReservedTransactionBuilder productId(String productId) {
            this.productId = productId;
            return this;
        }
    }
}
