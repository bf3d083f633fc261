package com.cynovio.android.iap.mobill;

/**
 * Query for a user's unconsumed consumable purchases, in this store or in all stores; it has the
 * active-purchase query's fields.
 */
public class ConsumableRequest extends ActivePurchaseQuery {

    private ConsumableRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends ActivePurchaseQuery.Builder {
        @Override
        public ConsumableRequest build() {
            return new ConsumableRequest(this);
        }
    }
}
