/*
 * Declares the client for the Mobill payment server: reservations, purchases, subscriptions,
 * consumption, status notifications and product queries. MobillServiceBuilder collects the app
 * key, store code, package name and service zone, checks them, and creates the implementation. The
 * network methods are marked @WorkerThread and report failures as MobillException, so callers run
 * them off the main thread.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.InternalLog;

import java.util.List;

public interface MobillService {
    /**
     * Setters may be called in any order. serviceZone starts at ServiceZone.DEFAULT, so only
     * appKey, packageName and storeCode must be supplied before build().
     */
    class MobillServiceBuilder {
        private String appKey;
        private String packageName;
        private String storeCode;
        @NonNull
        private ServiceZone serviceZone = ServiceZone.DEFAULT;

        /**
         * Each call creates a new MobillServiceImpl from the current values, after InternalLog has
         * checked the three strings for emptiness and the zone for null.
         */
        public MobillService build() {
            InternalLog.checkNotEmpty(appKey, "App key cannot be null or empty.");
            InternalLog.checkNotEmpty(storeCode, "Store code cannot be null or empty.");
            InternalLog.checkNotEmpty(packageName, "Package name cannot be null or empty.");
            InternalLog.checkNotNull(serviceZone, "Service zone cannot be null.");

            return new MobillServiceImpl(appKey, storeCode, packageName, serviceZone);
        }

        @NonNull
        public MobillServiceBuilder appKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        @NonNull
        public MobillServiceBuilder packageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        @NonNull
        public MobillServiceBuilder serviceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        @NonNull
        public MobillServiceBuilder storeCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }
    }

    @Nullable
    String getAppKey();

    /**
     * Overseas users are served by the alternate base URL.
     */
    void setOverseas(boolean overseas);

    @NonNull
    @WorkerThread
    List<MobillPurchase> consumePurchases(@NonNull ConsumableRequest consumableRequest) throws MobillException;

    @NonNull
    @WorkerThread
    ActivePurchaseResult reserve(@NonNull ReserveQuery reserveQuery) throws MobillException;

    @WorkerThread
    void notifyPurchaseStatus(@NonNull PurchaseStatus purchaseStatus) throws MobillException;

    @Nullable
    String getStoreCode();

    @NonNull
    @WorkerThread
    List<MobillPurchaseData> getUserSubscriptions(@NonNull UserSubscriptionsQuery userSubscriptionsQuery) throws MobillException;

    void setLogEnabled(boolean enabled);

    @NonNull
    @WorkerThread
    MobillPurchase purchase(@NonNull MobillPurchaseRequest purchaseRequest) throws MobillException;

    @WorkerThread
    void requestPurchaseStatus(@NonNull PurchaseStatusQuery activePurchaseQuery) throws MobillException;

    @NonNull
    ServiceZone getServiceZone();

    @NonNull
    @WorkerThread
    List<MobillPurchase> listActivePurchases(@NonNull ActivePurchaseQuery activePurchaseQuery) throws MobillException;

    @NonNull
    @WorkerThread
    List<MobillProductDetails> getProductDetails(@NonNull ProductDetailsQuery productDetailsQuery) throws MobillException;

    @NonNull
    @WorkerThread
    MobillPurchase subscribe(@NonNull MobillSubscriptionRequest subscriptionRequest) throws MobillException;
}
