/*
 * Store payment API used by apps. Setup, queries and purchases report back through the nested
 * listener interfaces rather than return values. Purchase outcomes from launchPurchaseFlow are not
 * returned directly; the PurchasesUpdatedListener type is the one held in IapConfig.
 */
package com.cynovio.android.iap;

import android.app.Activity;

import java.util.List;

/**
 * 스토어 결제 서비스입니다. 결과는 UI 스레드의 리스너로 전달됩니다.
 */
public interface IapService {

    void startSetup(SetupListener listener);

    void dispose();

    void setUserId(String userId);

    void launchPurchaseFlow(Activity activity, PurchaseFlowParams params);

    void queryProductDetails(Activity activity, ProductDetailsResponseListener listener);

    void queryActivatedPurchases(Activity activity, PurchasesQuery query, PurchasesResponseListener listener);

    void queryConsumablePurchases(Activity activity, PurchasesQuery query, PurchasesResponseListener listener);

    void querySubscriptionsStatus(Activity activity, boolean onlyLatest, SubscriptionsStatusResponseListener listener);

    interface SetupListener {
        void onResult(IapResult result);
    }

    interface PurchasesUpdatedListener {
        /**
         * Each IapResult can carry its purchase, which is read through getPurchaseResult.
         */
        void onPurchasesUpdated(List<IapResult> results);
    }

    interface ProductDetailsResponseListener {
        /**
         * Priced store products arrive as ProductDetails. Entries that are not priced are passed
         * separately as plain Product objects in invalidProducts.
         */
        void onProductDetailsResponse(IapResult result, List<ProductDetails> products, List<Product> invalidProducts);
    }

    interface PurchasesResponseListener {
        void onPurchasesResponse(IapResult result, List<IapPurchaseResult> purchases);
    }

    interface SubscriptionsStatusResponseListener {
        void onSubscriptionsStatusResponse(IapResult result, List<SubscriptionStatus> statuses);
    }
}
