package com.cynovio.android.iap.google.payload;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 건의 개발자 payload(Base64로 감싼 JSON)를 복원합니다.
 */
public final class PurchasePayloadParser {

    private PurchasePayloadParser() {
    }

    /**
     * 결제 시퀀스가 있으면 예약 결제, 없으면 예약 없는 결제의 payload입니다. payload가 없거나 이 형식이
     * 아니면 {@code null}입니다.
     */
    @Nullable
    public static PurchasePayload parse(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP)));
            return json.has("paymentSeq")
                    ? new ReservedPurchasePayload(payload) : new UnreservedPurchasePayload(payload);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
