package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

/**
 * 결제 작업 중 발생한 예외 정보 객체.
 */
public class BillingException extends Exception {
    /**
     * 결제 작업 중 발생한 예외 정보 객체 생성자.
     *
     * @param result 구글 결제 결과
     */
    public BillingException(BillingResult result) {
        // The message joins the response code and debug text, so NO_DATA yields the message "6:No
        // data.".
        super(result.getResponseCode() + ":" + result.getDebugMessage());

        this.mResult = result;
    }

    /**
     * 구글 결제 결과 리턴.
     *
     * @return 구글 결제 결과
     */
    public BillingResult getResult() {
        return mResult;
    }

    private static final long serialVersionUID = -1035920662286062294L;
    private final BillingResult mResult;
}
