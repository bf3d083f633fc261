package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * When a requested withdrawal takes effect (epoch milliseconds).
 */
public class TemporaryWithdrawalInfo extends ValueObject {
    public long gracePeriodDate;

    public long getGracePeriodDate() {
        return gracePeriodDate;
    }
}
