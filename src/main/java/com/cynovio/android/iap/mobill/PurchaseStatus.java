/*
 * Immutable value holding a purchase status string, the access token for the call and optional
 * string extras, as taken by MobillService.notifyPurchaseStatus. Instances come from
 * PurchaseStatusBuilder, which requires a non-empty status and access token.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.InternalLog;

import java.util.Map;

public class PurchaseStatus {
    private final String status;
    private final String accessToken;
    @Nullable
    private final Map<String, String> extras;

    /**
     * Package-private, so code outside the package must go through the builder.
     */
    PurchaseStatus(@NonNull String status, @NonNull String accessToken, @Nullable Map<String, String> extras) {
        this.status = status;
        this.accessToken = accessToken;
        this.extras = extras;
    }

    public static PurchaseStatusBuilder builder() {
        return new PurchaseStatusBuilder();
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    @NonNull
    public String getStatus() {
        return status;
    }

    public static class PurchaseStatusBuilder {
        private String accessToken;
        private String status;
        @Nullable
        private Map<String, String> extras;

        private PurchaseStatusBuilder() {
        }

        /**
         * status and accessToken must both be set to non-empty values before build, or the
         * InternalLog checks reject them.
         */
        public PurchaseStatus build() {
            InternalLog.checkNotEmpty(status, "Purchase status cannot be null or empty.");
            InternalLog.checkNotEmpty(accessToken, "Access token cannot be null or empty.");

            return new PurchaseStatus(status, accessToken, extras);
        }

        @NonNull
        public PurchaseStatusBuilder accessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        @NonNull
        public PurchaseStatusBuilder status(@NonNull String status) {
            this.status = status;
            return this;
        }
    }
}
