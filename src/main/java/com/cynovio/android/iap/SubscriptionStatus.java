package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.InternalLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 정기 결제의 상태 정보를 나타냅니다.
 * </p>
 *
 * <h2>정기 결제 상태 생성</h2>
 * <p>
 * 개별 정기 결제의 상태를 나타낼 때는 {@link SubscriptionStatusMapper}를 이용합니다.
 * </p>
 *
 * <h2>정기 결제 상태 유형</h2>
 * <p>
 * 정기 결제의 결제 상태를 {@link #getStatusCode()}로 확인할 수 있습니다.
 * </p>
 */
@SuppressWarnings({ "unused", "WeakerAccess" })
public class SubscriptionStatus {

    /**
     * 스토어 코드
     */
    private final String storeCode;
    /**
     * 결제 ID
     */
    private final String paymentId;
    /**
     * 최초 결제 ID
     */
    private final String originalPaymentId;
    /**
     * 결제 순번
     */
    private final String paymentSequence;
    /**
     * 정기 결제 상품 ID
     */
    private final String productId;
    /**
     * 상품 시퀀스 번호
     */
    private final String productSeq;
    /**
     * 상품 유형
     */
    private final String productType;
    /**
     * 결제한 사용자의 ID
     */
    private final String userId;
    /**
     * 사용자가 지불한 금액
     */
    private final Float price;
    /**
     * 사용자가 지불한 통화의 단위
     */
    private final String priceCurrencyCode;
    /**
     * 결제한 사용자의 접근 토큰
     */
    private final String accessToken;
    /**
     * 정기 결제 구입의 유형
     */
    private final String purchaseType;
    /**
     * 사용자가 결제한 시간
     */
    private final Long purchaseTime;
    /**
     * 정기 결제의 만료 시간
     */
    private final Long expiryTime;
    /**
     * 개발자 페이로드
     */
    private final String developerPayload;
    /**
     * 정기 결제 상태 코드
     */
    private final int statusCode;
    /**
     * 정기 결제의 상태 (PURCHASED, REPURCHASED, RENEWED, RESTARTED, CANCELED_SUBSCRIPTION, REVOKED, PAUSED, PAUSE_SCHEDULED, RECOVERED, ON_HOLD, IN_GRACE, EXPIRED, PENDING)
     */
    private final String statusDescription;
    /**
     * 정기 결제 상태와 관련한 추가 값
     */
    private final Map<String, String> extras;

    /**
     * {@link SubscriptionStatus.SubscriptionStatusBuilder}의 새로운 인스턴스를 생성합니다.
     */
    public static SubscriptionStatusBuilder builder() {
        // Each call returns a new builder. Setters overwrite fields in place, so a reused builder
        // keeps every value that was not set again.
        return new SubscriptionStatusBuilder();
    }

    // The constructor runs checkNotNullOrEmpty on the access token before storing it.
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 개발자 페이로드 값입니다.
     *
     * @return 개발자 페이로드
     */
    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * 정기 결제의 만료 시간을 반환합니다. 값이 없으면 0을 반환합니다.
     *
     * @return 정기 결제의 만료 시간
     */
    public long getExpiryTime() {
        // An expiry that was never set is stored as null and reported as 0. Callers cannot tell an
        // unset expiry from an explicit 0.
        return expiryTime != null ? expiryTime : 0;
    }

    /**
     * 추가 값에서 {@code key}에 해당하는 {@code value}를 반환합니다.
     *
     * @param key 키
     *
     * @return {@code key}에 해당하는 {@code value}. 없으면 {@code null}
     */
    @Nullable
    public String getExtra(@NonNull String key) {
        // extras is null when setExtras was never called or was given null. A key mapped to a null
        // value also returns null, the same as a missing key.
        if (extras != null && extras.containsKey(key)) {
            return extras.get(key);
        }
        return null;
    }

    /**
     * 최초 결제 ID를 반환합니다.
     *
     * @return 최초 결제 ID
     */
    @Nullable
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    /**
     * 결제 ID를 반환합니다.
     *
     * @return 결제 ID
     */
    @NonNull
    public String getPaymentId() {
        return paymentId;
    }

    /**
     * 결제 순번을 반환합니다.
     *
     * @return 결제 순번
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * 정기 결제 아이템의 가격을 반환합니다.
     * <p>
     * <b>{@link #getPriceCurrencyCode()}</b>와 함께 가격을 나타냅니다.
     * </p>
     *
     * @return 정기 결제 아이템 가격
     * @see #getPriceCurrencyCode()
     */
    @NonNull
    public float getPrice() {
        // This unboxes the stored Float. The constructor runs checkNotNull on price, and unboxing
        // a null here would throw NullPointerException.
        return price;
    }

    /**
     * 정기 결제 아이템의 가격에 해당하는 통화 코드를 반환합니다.
     * <p>
     * {@link #getPrice()}와 함께 결제 시 지불한 금액을 표시할 때 사용합니다.
     * </p>
     *
     * @return 정기 결제 아이템 가격 통화 코드
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * 상품 ID를 반환합니다.
     *
     * @return 상품 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 상품 시퀀스 번호를 반환합니다.
     *
     * @return 상품 시퀀스 번호
     */
    @NonNull
    public String getProductSeq() {
        return productSeq;
    }

    /**
     * 상품 유형을 반환합니다.
     *
     * @return 상품 유형
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 결제 시간을 반환합니다. 값이 없으면 0을 반환합니다.
     *
     * @return 결제 시간
     */
    public long getPurchaseTime() {
        // As with the expiry time, an unset purchase time and an explicit 0 both come back as 0.
        return purchaseTime != null ? purchaseTime : 0L;
    }

    /**
     * 정기 결제 구입의 유형을 반환합니다.
     *
     * @return 정기 결제 구입의 유형
     */
    @NonNull
    public String getPurchaseType() {
        return purchaseType;
    }

    /**
     * 정기 결제 상태 코드를 반환합니다.
     *
     * @return 정기 결제 상태 코드
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * 정기 결제 상태 텍스트를 반환합니다.
     *
     * @return 상태 텍스트
     */
    @NonNull
    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * 정기 결제 아이템을 구매한 스토어를 구분하는 코드를 반환합니다.
     *
     * @return 스토어 코드
     */
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * 정기 결제 아이템을 구매한 사용자의 ID를 반환합니다.
     *
     * @return 회원 ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 정기 결제 정보를 {@link JSONObject}로 반환합니다.
     *
     * @return 정기 결제 정보를 나타내는 {@link JSONObject}
     * @throws JSONException JSON 직렬화 시 오류가 발생한 경우
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt skips null values, so unset optional fields are left out of the JSON instead of
        // written as null. extras is never serialized. statusCode is always present and is 0 when
        // never set. putOpt can throw JSONException, for example for a non-finite price.
        return new JSONObject()
                .putOpt("storeCode", storeCode)
                .putOpt("paymentId", paymentId)
                .putOpt("paymentSequence", paymentSequence)
                .putOpt("originalPaymentId", originalPaymentId)
                .putOpt("productId", productId)
                .putOpt("productSeq", productSeq)
                .putOpt("productType", productType)
                .putOpt("userId", userId)
                .putOpt("price", price)
                .putOpt("priceCurrencyCode", priceCurrencyCode)
                .putOpt("accessToken", accessToken)
                .putOpt("purchaseType", purchaseType)
                .putOpt("purchaseTime", purchaseTime)
                .putOpt("expiryTime", expiryTime)
                .putOpt("developerPayload", developerPayload)
                .putOpt("statusCode", statusCode)
                .putOpt("statusDescription", statusDescription);
    }

    @NonNull
    @Override
    public String toString() {
        // toString uses toJsonString, so a failed conversion prints "IapSubscriptionStatus: null".
        return "IapSubscriptionStatus: " + toJsonString();
    }

    /**
     * 정기 결제 정보를 JSON 문자열로 반환합니다.
     *
     * @return 정기 결제 정보를 나타내는 JSON 문자열. 변환에 실패하면 {@code null}
     */
    @Nullable
    public String toJsonString() {
        try {
            // This indents by two spaces per level. On JSONException the stack trace is printed
            // and null is returned instead of rethrowing.
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Create {@link SubscriptionStatus} by {@link SubscriptionStatusBuilder}.
     */
    private SubscriptionStatus(@NonNull SubscriptionStatusBuilder builder) {
        // The required fields are checked before any field is assigned. The remaining fields are
        // copied as given.
        InternalLog.checkNotNullOrEmpty(builder.storeCode, "Store code cannot be null.");
        InternalLog.checkNotNullOrEmpty(builder.paymentSequence, "Payment sequence cannot be null or empty.");
        InternalLog.checkNotNullOrEmpty(builder.productId, "Product ID cannot be null or empty.");
        InternalLog.checkNotNullOrEmpty(builder.productSeq, "Product sequence cannot be null.");
        InternalLog.checkNotNullOrEmpty(builder.productType, "Product type cannot be null or empty.");
        InternalLog.checkNotNullOrEmpty(builder.userId, "User ID cannot be null or empty.");
        // Price only gets a null check because it is a Float. Zero passes.
        InternalLog.checkNotNull(builder.price, "Price cannot be null.");
        InternalLog.checkNotNullOrEmpty(builder.priceCurrencyCode, "Price currency code cannot be null.");
        InternalLog.checkNotNullOrEmpty(builder.accessToken, "Access token cannot be null.");
        InternalLog.checkNotNullOrEmpty(builder.statusDescription, "Subscription status description cannot be null.");

        this.storeCode = builder.storeCode;
        this.paymentId = builder.paymentId;
        this.originalPaymentId = builder.originalPaymentId;
        this.paymentSequence = builder.paymentSequence;
        this.productId = builder.productId;
        this.productSeq = builder.productSeq;
        this.productType = builder.productType;
        this.userId = builder.userId;
        this.price = builder.price;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.accessToken = builder.accessToken;
        this.purchaseType = builder.purchaseType;
        this.purchaseTime = builder.purchaseTime;
        this.expiryTime = builder.expiryTime;
        this.developerPayload = builder.developerPayload;
        this.statusCode = builder.statusCode;
        this.statusDescription = builder.statusDescription;
        // The extras map is kept by reference, not copied. Later changes to the map passed to
        // setExtras show through getExtra.
        this.extras = builder.extras;
    }

    /**
     * {@link SubscriptionStatus}의 인스턴스를 생성합니다.
     */
    @SuppressWarnings({ "WeakerAccess", "UnusedReturnValue", "SameParameterValue", "UnnecessaryLocalVariable" })
    public static class SubscriptionStatusBuilder {

        /**
         * 스토어 코드
         */
        private String storeCode;
        /**
         * 결제 ID
         */
        private String paymentId;
        /**
         * 최초 결제 ID
         */
        private String originalPaymentId;
        /**
         * 결제 순번
         */
        private String paymentSequence;
        /**
         * 정기 결제 상품 ID
         */
        private String productId;
        /**
         * 상품 시퀀스 번호
         */
        private String productSeq;
        /**
         * 상품 유형
         */
        private String productType;
        /**
         * 결제한 사용자의 ID
         */
        private String userId;
        /**
         * 사용자가 지불한 금액
         */
        private Float price;
        /**
         * 사용자가 지불한 통화의 단위
         */
        private String priceCurrencyCode;
        /**
         * 결제한 사용자의 접근 토큰
         */
        private String accessToken;
        /**
         * 정기 결제 구입의 유형
         */
        private String purchaseType;
        /**
         * 사용자가 결제한 시간
         */
        private Long purchaseTime;
        /**
         * 정기 결제의 만료 시간
         */
        private Long expiryTime;
        /**
         * 개발자 페이로드
         */
        private String developerPayload;
        /**
         * 정기 결제 상태 코드
         */
        private int statusCode;
        /**
         * 정기 결제의 상태 (PURCHASED, REPURCHASED, RENEWED, RESTARTED, CANCELED_SUBSCRIPTION, REVOKED, PAUSED, PAUSE_SCHEDULED, RECOVERED, ON_HOLD, IN_GRACE, EXPIRED, PENDING)
         */
        private String statusDescription;
        /**
         * 정기 결제 상태와 관련한 추가 값
         */
        private Map<String, String> extras;

        // The constructor is private, so builders only come from SubscriptionStatus.builder().
        private SubscriptionStatusBuilder() {
        }

        /**
         * {@linkplain SubscriptionStatus#getAccessToken() 액세스 토큰} 정보를 설정합니다.
         *
         * @param accessToken 액세스 토큰
         */
        @NonNull
        public SubscriptionStatusBuilder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getDeveloperPayload() 개발자 페이로드} 정보를 설정합니다.
         * @param developerPayload 개발자 페이로드
         */
        @NonNull
        public SubscriptionStatusBuilder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getExpiryTime() 만료 시간} 정보를 설정합니다.
         *
         * @param expiryTime 만료 시간
         */
        @NonNull
        public SubscriptionStatusBuilder setExpiryTime(long expiryTime) {
            // The long is boxed here. Once this setter is called, even with 0, the field is
            // non-null; an unset field stays null.
            this.expiryTime = expiryTime;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getExtra(String) 추가 정보}를 설정합니다.
         *
         * @param extras 추가 정보
         */
        @NonNull
        public SubscriptionStatusBuilder setExtras(@Nullable Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getOriginalPaymentId() 최초 결제 ID} 정보를 설정합니다.
         *
         * @param originalPaymentId 최초 결제 ID
         */
        @NonNull
        public SubscriptionStatusBuilder setOriginalPaymentId(@Nullable String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getPaymentId() 결제 ID} 정보를 설정합니다.
         *
         * @param paymentId 결제 ID
         */
        @NonNull
        public SubscriptionStatusBuilder setPaymentId(@NonNull String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getPaymentSequence() 결제 순번} 정보를 설정합니다.
         *
         * @param paymentSequence 결제 순번
         */
        @NonNull
        public SubscriptionStatusBuilder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getPrice() 결제 가격} 정보를 설정합니다.
         *
         * @param price 결제 가격
         */
        @NonNull
        public SubscriptionStatusBuilder setPrice(float price) {
            // If setPrice is never called, price stays null and is caught by the constructor's
            // checkNotNull.
            this.price = price;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getPriceCurrencyCode() 결제 가격 통화 코드} 정보를 설정합니다.
         *
         * @param priceCurrencyCode 결제 가격 통화 코드
         */
        @NonNull
        public SubscriptionStatusBuilder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getProductId() 상품 ID} 정보를 설정합니다.
         *
         * @param productId 상품 ID
         */
        @NonNull
        public SubscriptionStatusBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getProductSeq() 상품 시퀀스 번호} 정보를 설정합니다.
         *
         * @param productSeq 상품 시퀀스 번호
         */
        @NonNull
        public SubscriptionStatusBuilder setProductSeq(@NonNull String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getProductType() 상품 유형} 정보를 설정합니다.
         *
         * @param productType 상품 유형
         */
        @NonNull
        public SubscriptionStatusBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getPurchaseTime() 결제 시간} 정보를 설정합니다.
         *
         * @param purchaseTime 결제 시간
         */
        @NonNull
        public SubscriptionStatusBuilder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getPurchaseType() 결제 유형} 정보를 설정합니다.
         *
         * @param purchaseType 결제 유형
         */
        @NonNull
        public SubscriptionStatusBuilder setPurchaseType(@NonNull String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getStatusCode() 정기 결제 상태 코드} 정보를 설정합니다.
         *
         * @param statusCode 정기 결제 상태 코드
         */
        @NonNull
        public SubscriptionStatusBuilder setStatusCode(int statusCode) {
            // statusCode is a primitive. An unset code is 0, the same value the mapper gives
            // PURCHASED, RENEWED and the other statuses it maps to 0.
            this.statusCode = statusCode;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getStatusDescription() 정기 결제 상태 문자열} 정보를 설정합니다.
         *
         * @param statusDescription 정기 결제 상태 문자열
         */
        @NonNull
        public SubscriptionStatusBuilder setStatusDescription(@NonNull String statusDescription) {
            this.statusDescription = statusDescription;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getStoreCode() 스토어 코드} 정보를 설정합니다.
         *
         * @param storeCode 스토어 코드
         */
        @NonNull
        public SubscriptionStatusBuilder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * {@linkplain SubscriptionStatus#getUserId() 회원 ID} 정보를 설정합니다.
         *
         * @param userId 회원 ID
         */
        @NonNull
        public SubscriptionStatusBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * {@link SubscriptionStatus}의 인스턴스를 생성합니다.
         *
         * @return 정기 결제 상태
         */
        @NonNull
        public SubscriptionStatus build() {
            // Building does not reset the builder. A second build gives another instance with the
            // same values and the same extras map.
            return new SubscriptionStatus(this);
        }

    }

}
