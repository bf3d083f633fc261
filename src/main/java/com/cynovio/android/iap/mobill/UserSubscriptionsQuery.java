/*
 * Carries the user key and the expired-subscription flag for a subscription lookup. The builder's
 * includeHistory value becomes includeExpired, and build does no checks, so a query built without
 * withUserId has a null user key.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * Query for a user's subscriptions, with or without the expired ones.
 */
public class UserSubscriptionsQuery {
    private final String userKey;
    /**
     * False unless withIncludeHistory(true) was called, so expired subscriptions are left out by
     * default.
     */
    private final boolean includeExpired;

    private UserSubscriptionsQuery(Builder builder) {
        this.userKey = builder.userId;
        this.includeExpired = builder.includeHistory;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This query carries no access token.
     */
    @Nullable
    public String getAccessToken() {
        return null;
    }

    public String getUserKey() {
        return userKey;
    }

    public boolean isIncludeExpired() {
        return includeExpired;
    }

    public static class Builder {
        private String userId;
        private boolean includeHistory;

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withIncludeHistory(boolean includeHistory) {
            this.includeHistory = includeHistory;
            return this;
        }

        public UserSubscriptionsQuery build() {
            return new UserSubscriptionsQuery(this);
        }
    }
}
