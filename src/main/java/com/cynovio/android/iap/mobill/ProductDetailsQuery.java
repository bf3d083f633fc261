package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * Query for the store's product list; hidden products are the ones not in use.
 */
public class ProductDetailsQuery {
    private final boolean includeHidden;

    private ProductDetailsQuery(Builder builder) {
        this.includeHidden = builder.includeHidden;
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

    /**
     * Only products in use when hidden ones are left out.
     */
    public boolean isUsingOnly() {
        return !includeHidden;
    }

    public static class Builder {
        private boolean includeHidden;

        public Builder withIncludeHidden(boolean includeHidden) {
            this.includeHidden = includeHidden;
            return this;
        }

        public ProductDetailsQuery build() {
            return new ProductDetailsQuery(this);
        }
    }
}
