/*
 * Rebuilds a purchase payload from a developer payload stored as plain JSON rather than Base64.
 * Both entry points share legacyJson. It accepts the payload only if it parses as a JSON object
 * with productType and userId keys. parse also needs priceAmountMicros and priceCurrencyCode
 * inside that JSON, while create takes the price and currency from its caller. Either way the
 * result is the private UnreservedPurchasePayload subclass, and null means the payload is not of
 * this form.
 */
package com.cynovio.android.iap.google.legacy;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.google.payload.PurchasePayload;
import com.cynovio.android.iap.google.payload.UnreservedPurchasePayload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이전 SDK가 남긴 payload(Base64 없이 JSON 그대로인 개발자 payload)를 복원합니다.
 */
public final class LegacyPurchasePayloadParser {

    private LegacyPurchasePayloadParser() {
    }

    @Nullable
    private static JSONObject legacyJson(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            // A JSON object lacking either key is treated like unparseable text, so callers see
            // null in both cases.
            return json.has("productType") && json.has("userId") ? json : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 가격까지 담긴 이전 payload만 복원합니다.
     */
    @Nullable
    public static PurchasePayload parse(Purchase purchase) {
        JSONObject json = legacyJson(purchase);
        if (json == null || !json.has("priceAmountMicros") || !json.has("priceCurrencyCode")) {
            return null;
        }
        return new LegacyPurchasePayload(json.optString("productType"), json.optLong("priceAmountMicros"),
                json.optString("priceCurrencyCode"), json.optString("userId"));
    }

    /**
     * 가격이 없는 이전 payload에 상품 상세 정보의 가격을 더합니다.
     */
    @Nullable
    public static PurchasePayload create(Purchase purchase, long priceAmountMicros, String priceCurrencyCode) {
        JSONObject json = legacyJson(purchase);
        if (json == null) {
            return null;
        }
        return new LegacyPurchasePayload(json.optString("productType"), priceAmountMicros,
                priceCurrencyCode, json.optString("userId"));
    }

    private static final class LegacyPurchasePayload extends UnreservedPurchasePayload {
        LegacyPurchasePayload(String productType, long priceAmountMicros, String priceCurrencyCode, String userId) {
            super(productType, priceAmountMicros, priceCurrencyCode, userId);
        }
    }
}
