/*
 * Parses a reservation payload that arrives as a Base64 string holding a JSON object, and writes
 * it back out for display. The base class reads productType and userId, this class adds appKey and
 * paymentSeq, and toJson adds its fields to the base object so toPrettyString shows all four.
 */
package com.cynovio.android.iap.google.payload;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 예약 결제의 payload 데이터.
 */
public class ReservedPurchasePayload extends PurchasePayload {

    private final String appKey;
    private final String paymentSeq;

    ReservedPurchasePayload(String payload) throws JSONException {
        // Decodes without line wrapping; malformed JSON or any missing key surfaces as
        // JSONException from the JSON constructor or getString.
        this(new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP))));
    }

    private ReservedPurchasePayload(JSONObject object) throws JSONException {
        super(object);

        appKey = object.getString("appKey");
        paymentSeq = object.getString("paymentSeq");
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return super.toJson()
                .putOpt("appKey", appKey)
                .putOpt("paymentSeq", paymentSeq);
    }

    /**
     * 결제 시퀀스 값을 반환한다.
     *
     * @return 결제 시퀀스 값
     */
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    @Override
    public String toString() {
        return "ReservedPurchasePayload: " + toPrettyString();
    }
}
