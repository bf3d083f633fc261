/*
 * Read-only view over the reservation JSON the server returns. Each getter yields null when its
 * key is missing or holds JSON null, and toString prints the whole JSON for logs.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The reservation the server made: its payment sequence, product ID and product type.
 */
public class ActivePurchaseResult {
    private final JSONObject json;

    ActivePurchaseResult(@NonNull JSONObject json) {
        this.json = json;
    }

    @Nullable
    public String getPaymentSeq() {
        // isNull is true for a missing key as well as for JSON null, so the optString fallback is
        // only reached for present values.
        return !json.isNull("paymentSeq") ? json.optString("paymentSeq", null) : null;
    }

    @Nullable
    public String getProductId() {
        return !json.isNull("productId") ? json.optString("productId", null) : null;
    }

    @Nullable
    public String getProductType() {
        return !json.isNull("productType") ? json.optString("productType", null) : null;
    }

    @NonNull
    @Override
    public String toString() {
        return "ActivePurchaseResult: " + json;
    }
}
