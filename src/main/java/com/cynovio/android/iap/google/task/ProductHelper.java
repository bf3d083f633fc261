/*
 * Converts Play Billing purchases and SkuDetails into the SDK's identifiers and ProductDetails. It
 * throws IapErrors.INVALID_PURCHASE when a purchase lacks what the SDK needs.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapErrors;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.util.StringUtils;

import java.util.List;

/**
 * 스토어 구매 건과 상품 정보를 SDK 형식으로 바꿉니다.
 */
final class ProductHelper {

    private ProductHelper() {
    }

    static final class ProductMapper {

        private ProductMapper() {
        }

        /**
         * 스토어의 주문 ID입니다. 없으면 잘못된 구매 건입니다.
         */
        @NonNull
        static String extractPurchaseId(@NonNull Purchase purchase) throws IapException {
            String orderId = purchase.getOrderId();
            // Null and empty are checked alike, so a purchase with an empty order ID is rejected
            // too.
            if (StringUtils.isNullOrEmpty(orderId)) {
                throw IapErrors.INVALID_PURCHASE;
            }
            return orderId;
        }

        /**
         * 구매 건은 상품 하나만 가져야 합니다.
         */
        @NonNull
        static String getProductIdFromPurchase(@NonNull Purchase purchase) throws IapException {
            List<String> products = purchase.getProducts();
            // Zero products fails as well as two or more; for example, a purchase with products
            // [a, b] throws instead of returning a.
            if (products.size() != 1) {
                throw IapErrors.INVALID_PURCHASE;
            }
            return products.get(0);
        }

        @NonNull
        static ProductDetails toReservationInfo(@NonNull Product product, @NonNull SkuDetails skuDetails) {
            // Copies the price in micros, the currency code, the formatted price and the
            // description from the store's details onto the product.
            return new ProductDetails(product, skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(),
                    skuDetails.getPrice(), skuDetails.getDescription());
        }
    }
}
