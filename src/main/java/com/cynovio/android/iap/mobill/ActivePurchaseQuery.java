package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * Query for a user's active purchases, in this store or in all stores.
 */
public class ActivePurchaseQuery {
    private final String userKey;
    private final boolean allStores;

    ActivePurchaseQuery(Builder builder) {
        this.userKey = builder.userId;
        this.allStores = builder.includeHistory;
    }

    /**
     * These queries carry no access token.
     */
    @Nullable
    public String getAccessToken() {
        return null;
    }

    public String getUserKey() {
        return userKey;
    }

    public boolean isAllStores() {
        return allStores;
    }

    public static class Builder {
        private String userId;
        private boolean includeHistory;

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Also the purchases of the user's other stores.
         */
        public Builder withIncludeHistory(boolean includeHistory) {
            this.includeHistory = includeHistory;
            return this;
        }

        public ActivePurchaseQuery build() {
            return new ActivePurchaseQuery(this);
        }
    }
}
