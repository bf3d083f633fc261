/*
 * Classifies a product by an exact, case-insensitive match of its type string; a null type matches
 * none of the checks.
 */
package com.cynovio.android.iap.util;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.Product;

/**
 * 상품 유형 판별 도구입니다.
 */
public final class IapUtils {

    private IapUtils() {
    }

    public static boolean isConsumable(@NonNull Product product) {
        return "CONSUMABLE".equalsIgnoreCase(product.getProductType());
    }

    /**
     * 소비성 정기 결제도 정기 결제입니다.
     */
    public static boolean isSubscription(@NonNull Product product) {
        // Matches only CONSUMABLE_AUTO_RENEWABLE; a plain AUTO_RENEWABLE product returns false
        // here.
        return "CONSUMABLE_AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }

    public static boolean isAutoRenewableSubscription(@NonNull Product product) {
        return "AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }
}
