/*
 * Converts a BillingException into an IapException carrying the result from
 * GoogleBillingErrorMapper.fromBillingException.
 */
package com.cynovio.android.iap.google;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.billing.BillingException;

public class BillingExceptionMapper {

    static IapException toIapException(BillingException exception) {
        return new IapException(GoogleBillingErrorMapper.fromBillingException(exception));
    }

}
