/*
 * Base type for a purchase's transaction record. It holds the product ID and leaves product type
 * and account ID to subclasses. toJson builds the shared fields for subclasses to extend, and
 * toJsonString pretty-prints the result with a two-space indent.
 */
package com.cynovio.android.iap.google.transaction;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Transaction {
    @NonNull
    private final String productId;

    Transaction(@NonNull String productId) {
        this.productId = productId;
    }

    @Nullable
    public abstract String getObfuscatedAccountId();

    @NonNull
    public abstract String getProductType();

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    @CallSuper
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("productType", getProductType())
                .putOpt("productId", productId)
                .putOpt("obfuscatedAccountId", getObfuscatedAccountId());
    }

    @Nullable
    public String toJsonString() {
        // On a JSONException this prints the stack trace and returns null, so a toString built on
        // it shows the text null.
        try {
            return toJson().toString(2);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
            return null;
        }
    }
}
