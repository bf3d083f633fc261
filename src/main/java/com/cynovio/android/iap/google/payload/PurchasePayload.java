package com.cynovio.android.iap.google.payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 payload 데이터의 기본 클래스.
 */
public abstract class PurchasePayload {

    private final String productType;
    private final String userId;

    /**
     * Both keys are required. A missing "productType" or "userId" throws JSONException before any
     * field is set.
     */
    PurchasePayload(JSONObject object) throws JSONException {
        this(object.getString("productType"), object.getString("userId"));
    }

    PurchasePayload(String productType, String userId) {
        this.productType = productType;
        this.userId = userId;
    }

    /**
     * 구매하는 상품의 상품 타입 값을 반환한다.
     *
     * @return 상품 타입
     */
    public String getProductType() {
        return productType;
    }

    /**
     * 구매자의 사용자 ID 값을 반환한다.
     *
     * @return 구매자의 사용자 ID 값
     */
    public String getUserId() {
        return userId;
    }

    /**
     * putOpt skips null values, so a null product type or user ID leaves its key out of the JSON
     * instead of writing null.
     */
    protected JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("productType", productType)
                .putOpt("userId", userId);
    }

    /**
     * JSON 형식의 payload 데이터 문자열을 반환한다.
     *
     * @return 문자열
     */
    public String toPrettyString() {
        try {
            // Indents with two spaces. Returns null if serialization fails, so callers can get
            // null here.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
