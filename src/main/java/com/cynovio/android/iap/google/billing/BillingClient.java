package com.cynovio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.List;

/**
 * The query, consume and acknowledge methods block the calling thread until the asynchronous Play
 * answer arrives. Failures come back as BillingException, and a missing answer as NO_RESPONSE.
 */
public interface BillingClient {
    /**
     * 구글 결제 서비스 종료.
     */
    void dispose();

    /**
     * 버전 리턴.
     *
     * @return 버전 문자열
     */
    String getVersion();

    /**
     * 결제 조회. 이 메소드는 백그라운드 스레드에서 호출되어야 합니다.
     *
     * @param skuType 결제 종류
     * @return 결제 건
     * @throws BillingException     결제 작업 실패
     * @throws InterruptedException 인터럽트 발생
     */
    List<Purchase> queryPurchases(String skuType) throws BillingException, InterruptedException;

    /**
     * 소비성 결제 건 소진. 이 메소드는 백그라운드 스레드에서 호출되어야 합니다.
     *
     * @param params 결제 정보
     * @throws BillingException     결제 작업 실패
     * @throws InterruptedException 인터럽트 발생
     **/
    void consumePurchase(ConsumeParams params) throws BillingException, InterruptedException;

    /**
     * 결제 승인. 이 메소드는 백그라운드 스레드에서 호출되어야 합니다.
     *
     * @param params 결제 정보
     * @throws BillingException     결제 작업 실패
     * @throws InterruptedException 인터럽트 발생
     **/
    void acknowledgePurchase(AcknowledgePurchaseParams params) throws BillingException, InterruptedException;

    /**
     * 결제 창 띄우기.
     *
     * @param activity 결제 창 띄우기 위해 사용할 엑티비티 지정
     * @param params   결제 요청 정보
     **/
    void launchBillingFlow(Activity activity, BillingFlowParams params);

    /**
     * 결제 리스너 변경.
     *
     * @param listener 결제 리스너
     */
    void setPurchasesUpdatedListener(PurchasesUpdatedListener listener);

    /**
     * 상품 정보 조회. 이 메소드는 백그라운드 스레드에서 호출되어야 합니다.
     *
     * @param params 상품 정보 조회를 위해 request 정보 입력
     * @return 상품 정보 객체
     * @throws BillingException     결제 작업 실패
     * @throws InterruptedException 인터럽트 발생
     */
    List<SkuDetails> querySkuDetails(SkuDetailsParams params) throws BillingException, InterruptedException;

    /**
     * 결제 서비스 연결. 이 메소드는 UI 스레드에서 호출되어야 합니다.
     *
     * @param listener 연결 처리 리스너
     **/
    void startSetup(SetupFinishedListener listener);

    /**
     * 빌링 클라이언트 생성 클래스.
     */
    final class Builder {
        private final Context context;
        /**
         * Stays null unless set before build; with no listener, purchase updates are dropped until
         * setPurchasesUpdatedListener supplies one.
         */
        private PurchasesUpdatedListener purchaseListener;

        /**
         * 빌링 클라이언트 생성 클래스 생성자.
         *
         * @param context 컨텍스트
         */
        public Builder(Context context) {
            // Stored as given; the built client keeps only its application context.
            this.context = context;
        }

        /**
         * 빌링 클라이언트 생성.
         *
         * @return 빌링 클라이언트
         */
        public BillingClient build() {
            // The returned client is not connected yet. Call startSetup on the main thread before
            // relying on it, because operations answer CLIENT_NULL until a Play client exists.
            return new GoogleBillingClient(context, purchaseListener);
        }
    }

    /**
     * 결제 서비스 연결 처리 완료 시 알림 용 리스너 인터페이스.
     */
    interface SetupFinishedListener {
        /**
         * 결제 서비스 연결 완료 처리.
         *
         * @param result 결제 서비스 연결 결과
         */
        void onSetupFinished(BillingResult result);
    }
}
