/*
 * Result values defined by the SDK itself. Code 0 is the only success code, and both IapResult and
 * Product compare against it. 2001 and 2002 are shared failure results.
 */
package com.cynovio.android.iap;

/**
 * SDK가 직접 정하는 결과 값 모음입니다.
 */
public final class IapStatus {

    static final int SUCCESS_CODE = 0;

    public static final IapResult SUCCESS = new IapResult(SUCCESS_CODE, "Success.", null);

    public static final IapResult SERVICE_NOT_READY =
            new IapResult(2001, "The service is not ready. Call startSetup() first.", null);

    public static final IapResult PURCHASE_IN_PROGRESS =
            new IapResult(2002, "Another purchase is in progress.", null);

    private IapStatus() {
    }
}
