/*
 * Wraps the product details response, exposing the app ID, whether the app is in use, and the
 * product list as MobillProductDetails objects.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductDetailsResult {
    private final String rawJson;
    private final JSONObject json;

    ProductDetailsResult(@NonNull JSONObject json) {
        this.rawJson = json.toString();
        this.json = json;
    }

    @Nullable
    String getAppId() {
        if (!json.isNull("appId")) {
            return json.optString("appId", null);
        }

        return null;
    }

    @NonNull
    List<MobillProductDetails> getProducts() throws JSONException {
        // getJSONArray throws JSONException when productList is missing or is not an array, so an
        // absent list is an error rather than an empty result.
        JSONArray items = json.getJSONArray("productList");
        List<MobillProductDetails> products = new ArrayList<>();
        for (int idx = 0; idx < items.length(); ++idx) {
            JSONObject item = items.getJSONObject(idx);
            if (item != null) {
                products.add(new MobillProductDetails(item));
            }
        }
        return products;
    }

    boolean isAppUsing() {
        // Same rule as MobillProductDetails.isUsing, applied to appUsingStatus: only USE, in any
        // case, gives true.
        String usingStatus = json.isNull("appUsingStatus")
                ? null : json.optString("appUsingStatus", null);
        return usingStatus != null && usingStatus.equalsIgnoreCase("USE");
    }

    @NonNull
    @Override
    public String toString() {
        return "QueryProductDetailsResult: " + rawJson;
    }
}
