package com.cynovio.android.iap.google.task;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.mobill.ActivePurchaseResult;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.util.IapUtils;

import java.util.Map;

/**
 * Opens the store purchase screen for one product after settling any earlier purchase of the same
 * product. Returns null on success and throws IapException on any failure that blocks the launch.
 */
class LaunchPurchaseFlowTask extends ReprocessPurchaseTask<Void> {
    private final Activity activity;

    private final String productId;
    private final String developerPayload;
    private final Map<String, String> extras;

    LaunchPurchaseFlowTask(GoogleBillingApi client, Activity activity, IapAccount account, String productId,
                           String developerPayload, Map<String, String> extras) {
        super(client, "LAUNCH_PURCHASE", account);

        this.activity = activity;

        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * For a consumable, failed reprocessing of an earlier inapp purchase is ignored so the new
     * purchase can still proceed. For a subscription, the failure propagates and stops the launch.
     * Other product types are not reprocessed.
     */
    void launchForProductType(Product product) throws IapException {
        if (IapUtils.isConsumable(product)) {
            // 기존 인앱 구매 내역 재처리 (실패는 무시)
            try {
                reprocessPurchase("inapp", product.getProductId());
            } catch (IapException e) {
                // Ignored
            }
        } else if (IapUtils.isSubscription(product) || IapUtils.isAutoRenewableSubscription(product)) {
            // 기존 정기결제 구매 내역 재처리
            reprocessPurchase("subs", product.getProductId());
        }
    }

    @Override
    public Void call() throws IapException {
        IapLogger.debug("LaunchPurchaseFlowTask", "Execute the purchase flow launching task."
                + "\nproductId: " + productId + "\ndeveloperPayload: " + developerPayload);

        checkUserId();

        // 상품 정보 확인
        final Product product = queryProduct(productId);

        // 상품 유효성 체크
        validateProduct(product);

        // 같은 상품의 기존 구매 내역 재처리
        launchForProductType(product);

        // 상품 상세 정보 조회
        final SkuDetails productDetails = queryProductDetails(product);

        // 구매 예약
        // The reservation uses the details queried above, so it must come after that query, and it
        // is then handed to the launch step.
        final ActivePurchaseResult reserved = reservePurchase(product, productDetails, null, developerPayload, extras);

        // 구매 페이지 실행
        launchPurchaseFlow(activity, productDetails, reserved);

        IapLogger.info("LaunchPurchaseFlowTask", "Purchase flow launching was successful.");
        return null;
    }
}
