/*
 * Turns a Play Billing response into the SDK's code and text. The code passes through unchanged.
 * The message is a fixed English phrase for each known code, followed by Play's debug message when
 * one is present.
 */
package com.cynovio.android.iap.google;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

/**
 * Play Billing 응답 코드를 SDK 결과 코드와 메시지로 바꿉니다. SDK는 Play 코드를 그대로 결과 코드로
 * 쓰므로 사용자 취소(1)나 미보유 상품(8)을 같은 값으로 판별합니다.
 */
public final class BillingCodeMapper {

    private BillingCodeMapper() {
    }

    /**
     * Identity mapping: every Play code, including ones not listed in toResultMessage, becomes the
     * same SDK code.
     */
    public static int toResultCode(int billingResponseCode) {
        return billingResponseCode;
    }

    public static String toResultMessage(int billingResponseCode, String debugMessage) {
        String message;
        switch (billingResponseCode) {
            case BillingResponseCode.SERVICE_TIMEOUT: message = "Service timeout."; break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED: message = "Feature not supported."; break;
            case BillingResponseCode.SERVICE_DISCONNECTED: message = "Service disconnected."; break;
            case BillingResponseCode.OK: message = "Success."; break;
            case BillingResponseCode.USER_CANCELED: message = "User canceled."; break;
            case BillingResponseCode.SERVICE_UNAVAILABLE: message = "Service unavailable."; break;
            case BillingResponseCode.BILLING_UNAVAILABLE: message = "Billing unavailable."; break;
            case BillingResponseCode.ITEM_UNAVAILABLE: message = "Item unavailable."; break;
            case BillingResponseCode.DEVELOPER_ERROR: message = "Developer error."; break;
            case BillingResponseCode.ERROR: message = "Error."; break;
            case BillingResponseCode.ITEM_ALREADY_OWNED: message = "Item already owned."; break;
            case BillingResponseCode.ITEM_NOT_OWNED: message = "Item not owned."; break;
            case BillingResponseCode.NETWORK_ERROR: message = "Network error."; break;
            // Codes not listed above still get a message that includes the raw value, for example
            // "Unknown billing response(42)."
            default: message = "Unknown billing response(" + billingResponseCode + ").";
        }
        // A null or empty debug message adds nothing; otherwise it follows after one space, so
        // USER_CANCELED with debug text "x" gives "User canceled. x".
        return debugMessage == null || debugMessage.isEmpty() ? message : message + " " + debugMessage;
    }
}
