/*
 * Turns Google Play billing failures into IapResult values. A raw BillingResult is first wrapped
 * in a BillingException. The response code and debug message are then read back from it and passed
 * to BillingCodeMapper, and the exception itself is kept as the result's cause.
 */
package com.cynovio.android.iap.google;

import com.android.billingclient.api.BillingResult;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.IapResult;

class GoogleBillingErrorMapper {
    static IapResult fromBillingClientError(BillingResult error) {
        return fromBillingException(new BillingException(error));
    }

    static IapResult fromBillingException(BillingException exception) {
        int errorCode = exception.getResult().getResponseCode();
        String errorMessage = exception.getResult().getDebugMessage();

        return new IapResult(BillingCodeMapper.toResultCode(errorCode),
                BillingCodeMapper.toResultMessage(errorCode, errorMessage), exception);
    }
}
