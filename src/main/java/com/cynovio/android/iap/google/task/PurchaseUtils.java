/*
 * Tests a Play Billing purchase's state against PURCHASED or PENDING. A purchase satisfies at most
 * one of the two, and a purchase in any other state satisfies neither.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

/**
 * 구매 건의 상태 판별 도구입니다.
 */
final class PurchaseUtils {

    private PurchaseUtils() {
    }

    static final class States {

        private States() {
        }

        static boolean isPurchased(@NonNull Purchase purchase) {
            return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
        }

        static boolean isPending(@NonNull Purchase purchase) {
            return purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
        }
    }
}
