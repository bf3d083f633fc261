package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapServiceBase;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;
import com.cynovio.android.util.InternalLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface GoogleBillingApi extends IapServiceBase {

    String getStoreCode();

    /**
     * 사용자가 구입한 상품 목록을 조회합니다.
     *
     * @param purchaseType 상품 유형
     * @return {@link List}
     */
    @WorkerThread
    List<Purchase> queryPurchases(String purchaseType) throws IapException;

    /**
     * 개별 상품 정보를 조회합니다.
     *
     * @param purchaseType 상품 유형
     * @param productId    상품 ID
     * @return {@link SkuDetails}
     */
    @WorkerThread
    SkuDetails findPurchase(String purchaseType, String productId) throws IapException;

    /**
     * 여러 개의 상품에 대한 세부 정보를 조회합니다.
     *
     * @param purchaseType 상품 유형
     * @param productIds   상품 ID 리스트
     * @return {@link List}
     */
    @WorkerThread
    List<SkuDetails> queryProductDetails(String purchaseType, List<String> productIds) throws IapException;

    /**
     * 결제 UI 화면을 실행합니다.
     *
     * @param activity   {@link Activity} 인스턴스
     * @param skuDetails 상품 세부 정보
     * @param params     결제 파라미터
     */
    @MainThread
    void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, ReservedTransaction params);

    /**
     * 정기 결제 생성 API를 호출합니다.
     *
     * @param purchase      Google Play 서비스에서 제공하는 {@link Purchase}
     * @param userId        사용자 ID
     * @param price         결제 가격
     * @param currency      결제 단위
     * @param accessToken   액세스 토큰
     * @return {@link IapPurchaseResult}
     */
    @WorkerThread
    IapPurchaseResult createSubscription(Purchase purchase, String userId, float price, String currency, String accessToken) throws IapException;

    /**
     * 구매 건을 소비 처리합니다.
     *
     * @param purchase Google Play 서비스에서 제공하는 {@link Purchase}
     */
    @WorkerThread
    void consumePurchase(Purchase purchase) throws IapException;

    /**
     * 일회성 구매 생성 API를 호출합니다.
     *
     * @param purchase Google Play 서비스에서 제공하는 {@link Purchase}
     * @param userId   사용자 ID
     * @return {@link IapPurchaseResult}
     */
    @WorkerThread
    IapPurchaseResult createPurchase(Purchase purchase, String userId, String accessToken) throws IapException;

    /**
     * 구매 내역을 승인 처리합니다.
     *
     * @param purchase Google Play 서비스에서 제공하는 {@link Purchase}
     */
    @WorkerThread
    void acknowledgePurchase(Purchase purchase) throws IapException;

    /**
     * The builder is package-private. Unlike GoogleIapServiceBuilder, it gives the zone no
     * default, so setZone must be called before build.
     */
    final class GoogleBillingApiBuilder {

        private final Context context;
        private ServiceZone zone;
        private GoogleBillingApiListener listener;
        private String appKey;

        GoogleBillingApiBuilder(Context context) {
            this.context = context;
        }

        GoogleBillingApiBuilder setZone(ServiceZone zone) {
            this.zone = zone;
            return this;
        }

        GoogleBillingApiBuilder setListener(GoogleBillingApiListener listener) {
            this.listener = listener;
            return this;
        }

        GoogleBillingApiBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * appKey, zone and listener are checked. Context is passed to GoogleBillingApiImpl
         * unchecked.
         */
        GoogleBillingApi build() {
            InternalLog.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            InternalLog.checkNotNull(zone, "Service zone cannot be null.");
            InternalLog.checkNotNull(listener, "Purchase updated listener cannot be null.");

            return new GoogleBillingApiImpl(context, appKey, zone, listener);
        }

    }

    /**
     * The implementation posts this callback to the main thread. The list may be null, for example
     * after a successful result with no purchases.
     */
    interface GoogleBillingApiListener {

        void onPurchasesUpdated(IapResult result, List<UpdatedPurchase> updatedPurchases);

    }

    /**
     * This pairs a Purchase with the Transaction it belongs to. Either side can be null: the
     * transaction when the purchase does not match the pending flow, and the purchase on a failed
     * result.
     */
    final class UpdatedPurchase {

        private final Purchase purchase;
        private final Transaction transaction;

        UpdatedPurchase(Purchase purchase, Transaction transaction) {
            this.purchase = purchase;
            this.transaction = transaction;
        }

        public Purchase getPurchase() {
            return purchase;
        }

        public Transaction getTransaction() {
            return transaction;
        }

        /**
         * putOpt leaves out a null side. The other values are written using their own string form.
         */
        JSONObject toJsonObject() throws JSONException {
            return new JSONObject()
                .putOpt("Transaction", transaction)
                .putOpt("Purchase", purchase);
        }

        /**
         * This returns null when JSON conversion fails, and toString then prints "UpdatedPurchase:
         * null".
         */
        String toJsonString() {
            try {
                return toJsonObject().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return "UpdatedPurchase: " + toJsonString();
        }

    }

}
