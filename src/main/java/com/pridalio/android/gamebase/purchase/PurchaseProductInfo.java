package com.pridalio.android.gamebase.purchase;

/**
 * The product and user ids that a receipt or a subscription status carries, set again after
 * parsing by the purchase code.
 */
public interface PurchaseProductInfo {
    String getGamebaseProductId();

    void setGamebaseProductId(String gamebaseProductId);

    String getMarketItemId();

    String getUserId();

    void setUserId(String userId);
}
