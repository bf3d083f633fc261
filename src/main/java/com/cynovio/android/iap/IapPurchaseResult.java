/*
 * Read-only view over a server purchase record. Every getter delegates to the wrapped
 * MobillPurchase, so values are read on each call rather than copied at construction. The only
 * added logic is in getExtra, which returns null for a missing extras map, a missing key, or
 * extras that fail with a JSONException.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.MobillPurchase;

import org.json.JSONException;

import java.util.Map;

/**
 * IAP 서버가 검증하거나 조회한 결제 정보입니다.
 */
public class IapPurchaseResult {

    /**
     * Must not be null per the constructor contract, since all getters read through it without
     * checks.
     */
    private final MobillPurchase purchase;

    public IapPurchaseResult(@NonNull MobillPurchase purchase) {
        this.purchase = purchase;
    }

    public String getAccessToken() {
        return purchase.getAccessToken();
    }

    public String getDeveloperPayload() {
        return purchase.getDeveloperPayload();
    }

    public long getExpiryTime() {
        return purchase.getExpiryTime();
    }

    /**
     * 부가 정보 값을 반환합니다. 없거나 읽을 수 없으면 {@code null}입니다.
     */
    @Nullable
    public String getExtra(@NonNull String key) {
        try {
            // getExtras can throw JSONException, which the catch below turns into null.
            Map<String, String> extras = purchase.getExtras();
            // A null map means there are no extras; Map.get returns null for an absent key.
            return extras != null ? extras.get(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getOriginalPaymentId() {
        return purchase.getOriginalPaymentId();
    }

    public String getPaymentId() {
        return purchase.getPaymentId();
    }

    public String getPaymentSequence() {
        return purchase.getPaymentSequence();
    }

    public float getPrice() {
        return purchase.getPrice();
    }

    public String getPriceCurrencyCode() {
        return purchase.getPriceCurrencyCode();
    }

    public String getProductId() {
        return purchase.getProductId();
    }

    public String getProductSeq() {
        return purchase.getProductSeq();
    }

    public String getProductType() {
        return purchase.getProductType();
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    public String getPurchaseType() {
        return purchase.getPurchaseType();
    }

    public String getStoreCode() {
        return purchase.getStoreCode();
    }

    public String getUserId() {
        return purchase.getUserId();
    }

    @NonNull
    @Override
    public String toString() {
        // The details come from MobillPurchase's own toString.
        return "IapPurchaseResult: " + purchase;
    }
}
