/*
 * Immutable outcome of an IAP operation: a numeric code where 0 means success, a message, an
 * optional cause, and optionally the purchase it refers to. The public constructors build from raw
 * values, copy another result or unwrap an IapException, optionally attaching a purchase. All of
 * them funnel into one private constructor.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * IAP 작업의 결과 코드, 메시지, 원인과 결제 결과를 담는 객체입니다.
 */
public class IapResult {

    private final int code;
    private final String message;
    private final Throwable cause;
    /**
     * Set only by the copy constructor that takes a purchase; the other constructors leave it
     * null.
     */
    @Nullable
    private final IapPurchaseResult purchaseResult;

    public IapResult(int code, String message, @Nullable Throwable cause) {
        this(code, message, cause, null);
    }

    /**
     * Copies code, message and cause but drops any attached purchase, because it passes null.
     */
    public IapResult(@NonNull IapResult result) {
        this(result, null);
    }

    public IapResult(@NonNull IapResult result, @Nullable IapPurchaseResult purchaseResult) {
        this(result.code, result.message, result.cause, purchaseResult);
    }

    /**
     * Copies the fields of the exception's result, so the cause is that result's cause and not the
     * exception itself.
     */
    public IapResult(@NonNull IapException exception) {
        this(exception.getResult());
    }

    private IapResult(int code, String message, Throwable cause, IapPurchaseResult purchaseResult) {
        this.code = code;
        this.message = message;
        this.cause = cause;
        this.purchaseResult = purchaseResult;
    }

    /**
     * Returns the shared IapStatus.SUCCESS instance, not a new object.
     */
    public static IapResult success() {
        return IapStatus.SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * 결제 갱신 결과에 담긴 결제 정보를 반환합니다. 실패한 결과는 {@code null}입니다.
     */
    @Nullable
    public IapPurchaseResult getPurchaseResult() {
        return purchaseResult;
    }

    /**
     * Only code 0 is success; any other value, negative ones included, is a failure.
     */
    public boolean isSuccess() {
        return code == IapStatus.SUCCESS_CODE;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @NonNull
    @Override
    public String toString() {
        return "IapResult(code: " + code + ", message: " + message + ", purchase: " + purchaseResult + ")";
    }
}
