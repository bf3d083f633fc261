/*
 * Holds the payload for a purchase made without a reservation: product type and user ID from the
 * base class, plus a price in micros and a currency code. It is built either by decoding a Base64
 * JSON string or directly from values, and toJson appends the price fields to the base object for
 * toPrettyString.
 */
package com.cynovio.android.iap.google.payload;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 예약 없는 결제의 payload 데이터.
 */
public class UnreservedPurchasePayload extends PurchasePayload {

    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    UnreservedPurchasePayload(String payload) throws JSONException {
        this(new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP))));
    }

    private UnreservedPurchasePayload(JSONObject object) throws JSONException {
        super(object);

        // Read as a long in micros, so 1,990,000 means 1.99 currency units; a missing or
        // non-numeric value throws JSONException.
        priceAmountMicros = object.getLong("priceAmountMicros");
        priceCurrencyCode = object.getString("priceCurrencyCode");
    }

    /**
     * Builds from plain values with no decoding or JSON parsing, so unlike the string constructor
     * it cannot throw.
     */
    protected UnreservedPurchasePayload(
            String productType, long priceAmountMicros,
            String priceCurrencyCode, String userId) {
        super(productType, userId);

        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        // putOpt skips null values, so a null currency code is left out of the output instead of
        // being written as null.
        return super.toJson()
                .putOpt("priceAmountMicros", priceAmountMicros)
                .putOpt("priceCurrencyCode", priceCurrencyCode);
    }

    /**
     * 구매하는 상품의 가격을 마이크로 단위로 반환한다.
     *
     * @return 상품 가격
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * 구매하는 상품의 통화 코드 값을 반환한다.
     *
     * @return 통화 코드
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "UnreservedPurchasePayload: " + toPrettyString();
    }
}
