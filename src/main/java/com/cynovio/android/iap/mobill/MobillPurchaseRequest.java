/*
 * Values are collected through a builder and turned into the verify body by toJson.
 * MobillServiceImpl passes getAccessToken separately, as the request's access-token header, and
 * toJson leaves the token out of the body.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.util.InternalLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verification of a reserved one-time purchase. The access token is the reservation's payment
 * sequence; the purchase data and signature are the store's.
 */
public class MobillPurchaseRequest {
    private final String userId;
    private final String accessToken;
    private final String purchaseData;
    private final String signature;

    /**
     * Copies the builder's field values, so later setter calls on the builder do not change this
     * request.
     */
    private MobillPurchaseRequest(MobillPurchaseRequestBuilder builder) {
        this.userId = builder.userId;
        this.accessToken = builder.accessToken;
        this.purchaseData = builder.purchaseData;
        this.signature = builder.signature;
    }

    public static MobillPurchaseRequestBuilder builder() {
        return new MobillPurchaseRequestBuilder();
    }

    public String getAccessToken() {
        return accessToken;
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        // putOpt drops null values, so an unset user ID or signature is simply absent from the
        // body; userChannel is always "GF".
        return new JSONObject()
                .putOpt("userChannel", "GF")
                .putOpt("userKey", userId)
                .putOpt("purchaseData", purchaseData)
                .putOpt("signature", signature);
    }

    public static class MobillPurchaseRequestBuilder {
        private String userId;
        private String accessToken;
        private String purchaseData;
        private String signature;

        public MobillPurchaseRequestBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public MobillPurchaseRequestBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public MobillPurchaseRequestBuilder setPurchaseData(String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        public MobillPurchaseRequestBuilder setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public MobillPurchaseRequest build() {
            // Only the access token and the purchase data are checked; the user ID and the
            // signature may stay unset.
            InternalLog.checkNotEmpty(accessToken, "Access token cannot be null or empty.");
            InternalLog.checkNotEmpty(purchaseData, "Purchase data cannot be null or empty.");
            return new MobillPurchaseRequest(this);
        }
    }
}
