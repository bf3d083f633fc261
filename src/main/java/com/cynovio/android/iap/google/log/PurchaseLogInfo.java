/*
 * Collects log fields as string key/value pairs through a chained Builder and freezes them into a
 * read-only map that PurchaseLogger merges into each log line. Every with method stores
 * String.valueOf of its argument under a fixed key. Lists and objects therefore appear through
 * their toString, and a null argument appears as the text "null". Setting the same key twice keeps
 * the last value.
 */
package com.cynovio.android.iap.google.log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.SubscriptionStatus;
import com.cynovio.android.iap.mobill.ActivePurchaseResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 결제 로그에 덧붙일 정보입니다. 각 값은 로그의 사용자 필드가 됩니다.
 */
public class PurchaseLogInfo {

    private final Map<String, String> fields;

    private PurchaseLogInfo(Map<String, String> fields) {
        // The builder's map is wrapped, not copied, so with calls made on the same Builder after
        // build still show through this view.
        this.fields = Collections.unmodifiableMap(fields);
    }

    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public Map<String, String> getFields() {
        return fields;
    }

    public static class Builder {
        private final Map<String, String> fields = new HashMap<>();

        private Builder with(String key, Object value) {
            fields.put(key, String.valueOf(value));
            return this;
        }

        public Builder withProduct(Product product) {
            return with("product", product);
        }

        public Builder withProductId(String productId) {
            return with("productId", productId);
        }

        public Builder withPurchase(Purchase purchase) {
            // Logs the store's raw purchase JSON; a null purchase throws NullPointerException here
            // instead of being logged as "null".
            return with("purchase", purchase.getOriginalJson());
        }

        public Builder withPurchaseResult(IapPurchaseResult purchaseResult) {
            return with("purchaseResult", purchaseResult);
        }

        public Builder withPurchaseResults(List<IapPurchaseResult> purchaseResults) {
            return with("purchaseResults", purchaseResults);
        }

        public Builder withReservation(ActivePurchaseResult reservation) {
            return with("reservation", reservation);
        }

        public Builder withReservationInfo(ProductDetails reservationInfo) {
            return with("reservationInfo", reservationInfo);
        }

        public Builder withProductDetails(List<ProductDetails> productDetails) {
            return with("productDetails", productDetails);
        }

        public Builder withInvalidProducts(List<Product> invalidProducts) {
            return with("invalidProducts", invalidProducts);
        }

        public Builder withSubscriptionStatuses(List<SubscriptionStatus> statuses) {
            return with("subscriptionStatuses", statuses);
        }

        public PurchaseLogInfo build() {
            // Calling build twice on one Builder yields two infos backed by the same map.
            return new PurchaseLogInfo(fields);
        }
    }
}
