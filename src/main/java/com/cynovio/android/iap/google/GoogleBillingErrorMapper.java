package com.cynovio.android.iap.google;

import com.android.billingclient.api.j_2;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.BillingResult;

import mapping.BillingCodeMapper;

class GoogleBillingErrorMapper {
    static BillingResult fromBillingClientError(j_2 error) {
        return fromBillingException(new BillingException(error));
    }

    /**
     * The raw billing code drives both the result code and the message. The exception is kept in
     * the result.
     */
    static BillingResult fromBillingException(BillingException exception) {
        int errorCode = exception.getResult().b();
        String errorMessage = exception.getResult().a();

        return new BillingResult(BillingCodeMapper.toResultCode(errorCode),
                BillingCodeMapper.toResultMessage(errorCode, errorMessage), exception);
    }
}
