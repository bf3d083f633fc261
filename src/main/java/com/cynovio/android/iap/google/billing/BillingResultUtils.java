package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

/**
 * 구글 결제 결과 관련 유틸 모음.
 */
public class BillingResultUtils {
    /**
     * Builds results for conditions raised here rather than by Play, such as a missing client.
     */
    static BillingResult buildResult(int responseCode, String message) {
        BillingResult.Builder builder = BillingResult.newBuilder();

        builder.setResponseCode(responseCode);
        builder.setDebugMessage(message);

        return builder.build();
    }

    /**
     * 구글 결제 결과의 성공 여부 확인.
     *
     * @param result 구글 결제 결과 객체
     * @return 성공 여부
     */
    public static boolean isSuccess(BillingResult result) {
        // Only response code 0 counts as success; every other code, known or not, is treated as a
        // failure.
        return result.getResponseCode() == 0;
    }

    /**
     * 구글 결제 결과의 실패 여부 확인.
     *
     * @param result 구글 결제 결과 객체
     * @return 실패 여부
     */
    public static boolean isFailure(BillingResult result) {
        return !isSuccess(result);
    }
}
