/*
 * Holds one purchase receipt as public fields and exposes its product and user identifiers through
 * PurchaseProductInfo. from() builds an instance from a JSON string. The setters let a caller
 * overwrite gamebaseProductId and userId on the parsed object afterwards.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.purchase.PurchaseProductInfo;
import com.pridalio.android.gamebase.utils.StringUtil;

/**
 * 구매 영수증 정보
 */
public class PurchasableReceipt extends ValueObject implements PurchaseProductInfo {
    public String paymentId;
    public String paymentSeq;
    public String gamebaseProductId;
    public String marketItemId;
    public long itemSeq;
    public String userId;
    public long purchaseTime;
    public String purchaseToken;
    public String storeCode;
    public float price;
    public String currency;
    public String originalPaymentId;
    public String payload;
    public String productType;
    public String purchaseType;
    public long expiryTime;

    /**
     * Returns null when StringUtil.isEmpty accepts the input or when ValueObject.fromJson throws.
     * The exception is dropped, so a null result does not say which case occurred.
     */
    public static PurchasableReceipt from(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }

        try {
            return ValueObject.fromJson(json, PurchasableReceipt.class);
        } catch (Exception ignore) {
        }

        return null;
    }

    @Override
    public String getGamebaseProductId() {
        return gamebaseProductId;
    }

    @Override
    public String getMarketItemId() {
        return marketItemId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setGamebaseProductId(String gamebaseProductId) {
        this.gamebaseProductId = gamebaseProductId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
