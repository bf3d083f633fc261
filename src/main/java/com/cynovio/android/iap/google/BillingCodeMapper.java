package com.cynovio.android.iap.google;

/**
 * Play Billing 응답 코드를 SDK 결과 코드와 메시지로 바꿉니다. SDK는 Play 코드를 그대로 결과 코드로
 * 쓰므로 사용자 취소(1)나 미보유 상품(8)을 같은 값으로 판별합니다.
 */
public final class BillingCodeMapper {

    private BillingCodeMapper() {
    }

    public static int toResultCode(int billingResponseCode) {
        return billingResponseCode;
    }

    public static String toResultMessage(int billingResponseCode, String debugMessage) {
        String message;
        switch (billingResponseCode) {
            case -3: message = "Service timeout."; break;
            case -2: message = "Feature not supported."; break;
            case -1: message = "Service disconnected."; break;
            case 0: message = "Success."; break;
            case 1: message = "User canceled."; break;
            case 2: message = "Service unavailable."; break;
            case 3: message = "Billing unavailable."; break;
            case 4: message = "Item unavailable."; break;
            case 5: message = "Developer error."; break;
            case 6: message = "Error."; break;
            case 7: message = "Item already owned."; break;
            case 8: message = "Item not owned."; break;
            case 12: message = "Network error."; break;
            default: message = "Unknown billing response(" + billingResponseCode + ").";
        }
        return debugMessage == null || debugMessage.isEmpty() ? message : message + " " + debugMessage;
    }
}
