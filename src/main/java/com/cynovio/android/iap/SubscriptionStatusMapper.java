/*
 * Converts one purchase record read from the MOBILL server into a SubscriptionStatus.
 * fromMobillPurchase reads the fields and rejects a missing required one with a fixed IapErrors
 * value. It then fills a SubscriptionStatusBuilder and builds it. toStatusCode derives the numeric
 * status code from the same status text that is stored as the description.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.MobillPurchaseData;
import com.cynovio.android.util.StringUtils;

import org.json.JSONException;

/**
 * MOBILL 서버에서 조회한 정기 결제 정보를 {@link SubscriptionStatus}로 변환합니다.
 *
 * <h2>정기 결제 상태 생성하기</h2>
 * <p>
 * 조회된 {@link MobillPurchaseData}를 이용해 단일 정기 결제를 매핑할 때는
 * {@link #fromMobillPurchase(MobillPurchaseData)}를 이용합니다.
 * </p>
 *
 */
@SuppressWarnings("WeakerAccess")
public class SubscriptionStatusMapper {

    /**
     * 정기 결제 상태를 생성합니다.
     *
     * @param purchaseData MOBILL 서버에서 조회한 단일 정기 결제 객체
     * @return 정기 결제 상태
     * @throws IapException 필수 값이 누락된 경우
     */
    public static SubscriptionStatus fromMobillPurchase(@NonNull MobillPurchaseData purchaseData) throws IapException {
        String storeCode = purchaseData.getStoreCode();
        String paymentId = purchaseData.getPaymentId();
        String paymentSequence = purchaseData.getPaymentSequence();
        String productId = purchaseData.getProductId();
        String productSeq = purchaseData.getProductSeq();
        String productType = purchaseData.getProductType();
        String userId = purchaseData.getUserId();
        String priceCurrencyCode = purchaseData.getPriceCurrencyCode();
        String accessToken = purchaseData.getAccessToken();

        // Checks run in this order, and the first one that fails decides the error; for example, a
        // record with neither a store code nor a user ID throws INVALID_STORE_CODE. These first
        // six fields fail on null or on an empty string.
        if (StringUtils.isNullOrEmpty(storeCode)) {
            throw IapErrors.INVALID_STORE_CODE;
        }
        if (StringUtils.isNullOrEmpty(paymentSequence)) {
            throw IapErrors.INVALID_PAYMENT_SEQUENCE;
        }
        if (StringUtils.isNullOrEmpty(productId)) {
            throw IapErrors.INVALID_PRODUCT_ID;
        }
        if (StringUtils.isNullOrEmpty(productSeq)) {
            throw IapErrors.INVALID_PRODUCT_SEQUENCE;
        }
        if (StringUtils.isNullOrEmpty(productType)) {
            throw IapErrors.INVALID_PRODUCT_TYPE;
        }
        if (StringUtils.isNullOrEmpty(userId)) {
            throw IapErrors.INVALID_USER_ID;
        }
        // Currency code and access token are rejected here only when null, so an empty string is
        // passed on to the builder.
        if (priceCurrencyCode == null) {
            throw IapErrors.INVALID_PRICE_CURRENCY_CODE;
        }
        if (accessToken == null) {
            throw IapErrors.INVALID_ACCESS_TOKEN;
        }

        // A JSONException thrown while reading the purchase data inside this block is rethrown as
        // the IapException made by IapErrors.fromJsonException.
        try {
            SubscriptionStatus.SubscriptionStatusBuilder builder = SubscriptionStatus.builder();
            builder.setStoreCode(storeCode);
            // Payment ID, original payment ID, purchase type, times, payload and extras are copied
            // without any check in this method.
            builder.setPaymentId(paymentId);
            builder.setOriginalPaymentId(purchaseData.getOriginalPaymentId());
            builder.setPaymentSequence(paymentSequence);
            builder.setProductId(productId);
            builder.setProductSeq(productSeq);
            builder.setProductType(productType);
            builder.setUserId(userId);
            builder.setPrice(purchaseData.getPrice());
            builder.setPriceCurrencyCode(priceCurrencyCode);
            builder.setAccessToken(accessToken);
            builder.setPurchaseType(purchaseData.getPurchaseType());
            builder.setPurchaseTime(purchaseData.getPurchaseTime());
            builder.setExpiryTime(purchaseData.getExpiryTime());
            builder.setDeveloperPayload(purchaseData.getDeveloperPayload());
            // The status text is used twice: converted to a code here, and stored unchanged as the
            // description on the next line.
            builder.setStatusCode(toStatusCode(purchaseData.getPurchaseStatus()));
            builder.setStatusDescription(purchaseData.getPurchaseStatus());
            builder.setExtras(purchaseData.getExtras());
            return builder.build();
        } catch (JSONException e) {
            throw IapErrors.fromJsonException(e);
        }
    }

    /**
     * 결제 상태 텍스트를 결제 상태 코드로 변환합니다.
     * 알 수 없는 상태와 PENDING은 9999로 변환합니다.
     *
     * @param purchaseStatus 결제 상태 텍스트
     * @return 결제 상태 코드
     */
    private static int toStatusCode(@Nullable String purchaseStatus) {
        // The match is exact and case-sensitive. "RENEWED" and "PAUSE_SCHEDULED" give 0, "PAUSED"
        // gives 10 and "EXPIRED" gives 13. Null gives 9999, as do "PENDING" (which breaks out of
        // the switch) and any unlisted text such as "renewed".
        if (purchaseStatus == null) {
            return 9999;
        }
        switch (purchaseStatus) {
            case "PENDING":
                break;
            case "PURCHASED":
            case "REPURCHASED":
            case "RESTARTED":
            case "RENEWED":
            case "RECOVERED":
            case "PAUSE_SCHEDULED":
                return 0;
            case "PAUSED":
                return 10;
            case "REVOKED":
                return 12;
            case "CANCELED_SUBSCRIPTION":
                return 3;
            case "ON_HOLD":
                return 5;
            case "IN_GRACE":
                return 6;
            case "EXPIRED":
                return 13;
        }
        return 9999;
    }

}
