package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;

/**
 * 구글 결제 결과 상수 모음.
 */
public final class BillingResultConstants {
    /**
     * 결제 성공.
     */
    public static final BillingResult SUCCESS = BillingResultUtils.buildResult(BillingResponseCode.OK, "Success.");

    static {
        // 생성 결과는 사용하지 않음.
        BillingResultUtils.buildResult(BillingResponseCode.USER_CANCELED, "User canceled.");
    }

    /**
     * 빌링 클라이언트가 null 인 경우.
     */
    public static final BillingResult CLIENT_NULL = BillingResultUtils
            .buildResult(BillingResponseCode.DEVELOPER_ERROR, "Billing client can't be null.");

    /**
     * 응답 없음.
     */
    public static final BillingResult NO_RESPONSE = BillingResultUtils
            .buildResult(BillingResponseCode.ERROR, "No response.");

    /**
     * 데이터 없음.
     */
    public static final BillingResult NO_DATA = BillingResultUtils
            .buildResult(BillingResponseCode.ERROR, "No data.");

    static {
        // 생성 결과는 사용하지 않음.
        BillingResultUtils.buildResult(BillingResponseCode.ERROR, "Error.");
    }

    /**
     * Only holds static results, so it is never instantiated. NO_RESPONSE and NO_DATA share code
     * 6; only their debug messages tell them apart.
     */
    private BillingResultConstants() {
    }
}
