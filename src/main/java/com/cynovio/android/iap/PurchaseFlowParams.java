/*
 * Immutable purchase request built through Builder. build() hands the product ID to
 * InternalLog.checkNotNullOrEmpty. The developer payload and extras are optional and may stay
 * null.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.InternalLog;

import java.util.Map;

/**
 * 결제 요청 정보(상품 ID, 개발자 페이로드, 부가 정보)입니다.
 */
public class PurchaseFlowParams {

    private final String productId;
    private final String developerPayload;
    /**
     * Holds the same map reference the caller passed to the builder, so later changes to that map
     * show up here.
     */
    private final Map<String, String> extras;

    private PurchaseFlowParams(Builder builder) {
        this.productId = builder.productId;
        this.developerPayload = builder.developerPayload;
        this.extras = builder.extras;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    @NonNull
    @Override
    public String toString() {
        // The payload and extras are part of this string, so anything that prints this object
        // shows them.
        return "PurchaseFlowParams(" + productId + ", " + developerPayload + ", " + extras + ")";
    }

    public static class Builder {
        private String productId;
        private String developerPayload;
        private Map<String, String> extras;

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setExtras(@Nullable Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        public PurchaseFlowParams build() {
            // Only the product ID is checked here.
            InternalLog.checkNotNullOrEmpty(productId, "Product ID cannot be null or empty.");
            return new PurchaseFlowParams(this);
        }
    }
}
