/*
 * Central table of SDK error codes, with factories that turn those codes or caught exceptions into
 * IapException. Fixed errors are prebuilt constants in the 3001–3004 and 3101–3108 ranges. Errors
 * that need a detail or a cause are built fresh by the static factories, using private codes
 * 3005–3008, or 9999 for anything unrecognized. Every constant and factory result wraps an
 * IapResult, so callers read the code through getResult().
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import org.json.JSONException;

import java.security.NoSuchAlgorithmException;

/**
 * SDK 오류 모음입니다. 상수는 공유 인스턴스이므로 스택 트레이스는 클래스 초기화 시점의 것입니다.
 */
public final class IapErrors {

    /**
     * 3001–3004 cover missing or unusable user, price and purchase input; 3101–3108 each name one
     * invalid purchase field. All of these constants have no cause.
     */
    public static final IapException USER_NOT_FOUND = create(3001, "User ID is not set.");
    public static final IapException INVALID_PRICE = create(3002, "Product price is invalid.");
    public static final IapException INVALID_PURCHASE = create(3003, "Purchase is invalid.");
    public static final IapException NULL_PURCHASES_ERROR = create(3004, "Purchases updated with no purchase list.");

    public static final IapException INVALID_STORE_CODE = create(3101, "Store code is invalid.");
    public static final IapException INVALID_PAYMENT_SEQUENCE = create(3102, "Payment sequence is invalid.");
    public static final IapException INVALID_PRODUCT_ID = create(3103, "Product ID is invalid.");
    public static final IapException INVALID_PRODUCT_SEQUENCE = create(3104, "Product sequence is invalid.");
    public static final IapException INVALID_PRODUCT_TYPE = create(3105, "Product type is invalid.");
    public static final IapException INVALID_USER_ID = create(3106, "User ID is invalid.");
    public static final IapException INVALID_PRICE_CURRENCY_CODE = create(3107, "Price currency code is invalid.");
    public static final IapException INVALID_ACCESS_TOKEN = create(3108, "Access token is invalid.");

    /**
     * These codes are used only by the factories below. BaseIapService.queryProduct also reads
     * 3005 back as a missing product's response code.
     */
    private static final int PRODUCT_NOT_FOUND = 3005;
    private static final int JSON_ERROR = 3006;
    private static final int INTERRUPTED = 3007;
    private static final int ALGORITHM_ERROR = 3008;
    private static final int UNKNOWN_ERROR = 9999;

    private IapErrors() {
    }

    /**
     * Builds an error with no cause; the exception message becomes "code: message".
     */
    private static IapException create(int code, String message) {
        return new IapException(new IapResult(code, message, null));
    }

    @NonNull
    public static IapException productNotFound(String productId) {
        // For productId "gem", the result has code 3005 and the message "Product(gem) is not
        // found."
        return create(PRODUCT_NOT_FOUND, "Product(" + productId + ") is not found.");
    }

    @NonNull
    public static IapException fromResponseCode(int responseCode) {
        // Uses the response code itself as the result code; for 6, the message is "Product query
        // failed(6)."
        return create(responseCode, "Product query failed(" + responseCode + ").");
    }

    @NonNull
    public static IapException fromBillingResult(@NonNull IapResult result) {
        // Keeps the given result's code, message and cause unchanged, including any attached
        // purchase.
        return new IapException(result);
    }

    @NonNull
    public static IapException fromJsonException(@NonNull JSONException e) {
        return new IapException(new IapResult(JSON_ERROR, "JSON error: " + e.getMessage(), e));
    }

    @NonNull
    public static IapException interrupted(@NonNull InterruptedException e) {
        return new IapException(new IapResult(INTERRUPTED, "Interrupted.", e));
    }

    @NonNull
    public static IapException algorithmError(@NonNull NoSuchAlgorithmException e) {
        return new IapException(new IapResult(ALGORITHM_ERROR, "Hash algorithm error: " + e.getMessage(), e));
    }

    @NonNull
    public static IapException fromException(@NonNull Exception e) {
        // String.valueOf turns a null exception message into the text "null" instead of storing
        // null.
        return new IapException(new IapResult(UNKNOWN_ERROR, String.valueOf(e.getMessage()), e));
    }
}
