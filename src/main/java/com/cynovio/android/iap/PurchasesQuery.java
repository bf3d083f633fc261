package com.cynovio.android.iap;

/**
 * 결제 조회 조건입니다. 모든 스토어의 결제를 조회할지 정합니다.
 */
public class PurchasesQuery {

    private final boolean allStores;

    private PurchasesQuery(boolean allStores) {
        this.allStores = allStores;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * 모든 스토어의 결제를 조회하면 {@code true}입니다.
     */
    public boolean getCondition() {
        return allStores;
    }

    public static class Builder {
        private boolean allStores;

        public Builder setAllStores(boolean allStores) {
            this.allStores = allStores;
            return this;
        }

        public PurchasesQuery build() {
            return new PurchasesQuery(allStores);
        }
    }
}
