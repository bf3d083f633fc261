/*
 * Wraps one purchase object from a Mobill response and reads fields from it only when a getter is
 * called. Nothing is validated at construction, so a missing field shows up only as null, zero or
 * an empty result at read time. String getters go through optString, and numeric getters fall back
 * to 0. MobillPurchaseData reuses optString for its own field.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase record as the Mobill server returns it.
 */
public class MobillPurchase {
    private final JSONObject json;

    MobillPurchase(@NonNull JSONObject json) {
        this.json = json;
    }

    @Nullable
    String optString(@NonNull String key) {
        // The isNull guard keeps a JSON null from coming back as the string "null".
        return !json.isNull(key) ? json.optString(key, null) : null;
    }

    @Nullable
    public String getAccessToken() {
        return optString("accessToken");
    }

    @Nullable
    public String getDeveloperPayload() {
        return optString("developerPayload");
    }

    public long getExpiryTime() {
        // An absent or non-numeric expiryTime reads as 0.
        return json.optLong("expiryTime");
    }

    /**
     * String extras; a value that is not an object throws JSONException.
     */
    @Nullable
    public Map<String, String> getExtras() throws JSONException {
        // A missing key and a JSON null both return null; an empty extras object returns an empty
        // map.
        if (json.isNull("extras")) {
            return null;
        }
        JSONObject extras = json.getJSONObject("extras");
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, extras.getString(key));
        }
        return map;
    }

    @Nullable
    public String getOriginalPaymentId() {
        return optString("originalPaymentId");
    }

    @Nullable
    public String getPaymentId() {
        return optString("paymentId");
    }

    @Nullable
    public String getPaymentSequence() {
        return optString("paymentSeq");
    }

    public float getPrice() {
        // Read as a double with a fallback of 0 when absent, then narrowed to float.
        return (float) json.optDouble("price", 0);
    }

    @Nullable
    public String getPriceCurrencyCode() {
        // The currency is stored under the key "currency", not priceCurrencyCode.
        return optString("currency");
    }

    @Nullable
    public String getProductId() {
        return optString("productId");
    }

    @Nullable
    public String getProductSeq() {
        return optString("productSeq");
    }

    @Nullable
    public String getProductType() {
        return optString("productType");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    @Nullable
    public String getPurchaseType() {
        return optString("purchaseType");
    }

    @Nullable
    public String getStoreCode() {
        return optString("storeCode");
    }

    @Nullable
    public String getUserId() {
        return optString("userId");
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillPurchase: " + json;
    }
}
