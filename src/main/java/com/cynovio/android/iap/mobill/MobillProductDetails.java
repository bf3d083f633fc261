/*
 * Read-only view of one product entry from a product details response, keeping both the JSONObject
 * and its string form. Known fields get typed getters, getExtras returns every other key as a map,
 * and equality and hashing use the raw string.
 */
package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.JsonConverter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobillProductDetails {
    /**
     * Keys that have dedicated getters; getExtras strips them so only the remaining keys are
     * returned.
     */
    private static final String[] KEYS = new String[]{
            "productId", "productSeq", "productType", "productName", "usingStatus"
    };
    private final String rawJson;
    private final JSONObject json;

    MobillProductDetails(@NonNull JSONObject json) {
        this.rawJson = json.toString();
        this.json = json;
    }

    @Nullable
    public Map<String, Object> getExtras() {
        // Converts the whole object on each call and then removes the known keys. It returns null
        // when conversion fails or nothing remains; for example, an object with only productId and
        // productName gives null.
        Map<String, Object> extras;
        try {
            extras = new JsonConverter(json).toMap();
        } catch (JSONException e) {
            return null;
        }
        for (String key : KEYS) {
            extras.remove(key);
        }

        return extras.isEmpty() ? null : extras;
    }

    @Nullable
    public String getProductId() {
        // isNull is true both for a missing key and for JSON null, so either case gives null
        // instead of the string "null".
        return !json.isNull("productId")
                ? json.optString("productId", null) : null;
    }

    @Nullable
    public String getProductSeq() {
        return !json.isNull("productSeq")
                ? json.optString("productSeq", null) : null;
    }

    @Nullable
    public String getProductName() {
        return !json.isNull("productName")
                ? json.optString("productName", null) : null;
    }

    @Nullable
    public String getProductType() {
        return !json.isNull("productType")
                ? json.optString("productType", null) : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || MobillProductDetails.class != obj.getClass()) {
            return false;
        }

        MobillProductDetails b = (MobillProductDetails) obj;
        // Two instances are equal only when their serialized JSON text matches exactly.
        return TextUtils.equals(this.rawJson, b.rawJson);
    }

    public boolean isUsing() {
        String usingStatus = json.isNull("usingStatus")
                ? null : json.optString("usingStatus", null);
        // The check ignores case, so "use" and "USE" both count; any other or missing status gives
        // false.
        return usingStatus != null && usingStatus.equalsIgnoreCase("USE");
    }

    @Override
    public int hashCode() {
        return this.rawJson.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillProductDetails: " + rawJson;
    }
}
