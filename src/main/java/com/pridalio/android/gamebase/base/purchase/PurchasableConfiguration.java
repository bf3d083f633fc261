package com.pridalio.android.gamebase.base.purchase;

/**
 * Options of the purchase list queries. allStores asks for the purchases of every store, not only
 * the store of this app.
 */
public class PurchasableConfiguration {
    private final boolean allStores;

    private PurchasableConfiguration(Builder builder) {
        allStores = builder.allStores;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isAllStores() {
        return allStores;
    }

    public static class Builder {
        private boolean allStores = false;

        public Builder setAllStores(boolean allStores) {
            this.allStores = allStores;
            return this;
        }

        public PurchasableConfiguration build() {
            return new PurchasableConfiguration(this);
        }
    }
}
