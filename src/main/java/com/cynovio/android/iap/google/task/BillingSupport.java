package com.cynovio.android.iap.google.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/**
 * Play Billing 상품 유형과 구매 건의 처리 가능 여부를 다룹니다.
 */
public final class BillingSupport {

    private BillingSupport() {
    }

    public static final class Util {

        private Util() {
        }

        /**
         * 결제 완료 상태이고 구매 토큰과 상품 ID가 있는 구매 건만 처리할 수 있습니다. 보류 중인 구매는
         * 처리하지 않습니다.
         */
        public static boolean isValidPurchase(@NonNull Purchase purchase) {
            return PurchaseUtils.States.isPurchased(purchase)
                    && !TextUtils.isEmpty(purchase.getPurchaseToken())
                    && !purchase.getProducts().isEmpty();
        }

        /**
         * 정기 결제 상품은 "subs", 그 밖의 상품은 "inapp"입니다.
         */
        @NonNull
        public static String toBillingProductType(String productType) {
            if ("AUTO_RENEWABLE".equalsIgnoreCase(productType)
                    || "CONSUMABLE_AUTO_RENEWABLE".equalsIgnoreCase(productType)) {
                return BillingClient.ProductType.SUBS;
            }
            return BillingClient.ProductType.INAPP;
        }
    }
}
