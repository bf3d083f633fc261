/*
 * Internal contract shared by store clients. It combines callback-based setup and teardown and
 * product type checks with synchronous IAP server calls. The server calls return results directly
 * and report failures as IapException. BaseIapService implements the server half and leaves the
 * store half to its subclasses.
 */
package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.mobill.ActivePurchaseQuery;
import com.cynovio.android.iap.mobill.ActivePurchaseResult;
import com.cynovio.android.iap.mobill.ConsumableRequest;
import com.cynovio.android.iap.mobill.ProductDetailsQuery;
import com.cynovio.android.iap.mobill.PurchaseStatus;
import com.cynovio.android.iap.mobill.PurchaseStatusQuery;
import com.cynovio.android.iap.mobill.ReserveQuery;
import com.cynovio.android.iap.mobill.UserSubscriptionsQuery;

import java.util.List;

/**
 * 스토어 연결과 IAP 서버 호출을 함께 제공하는 결제 클라이언트입니다.
 */
public interface IapServiceBase {

    /**
     * Single-method callback for startSetup; the IapResult code tells success from failure.
     */
    interface IapCallback {
        void onResult(IapResult result);
    }

    void startSetup(@NonNull IapCallback callback);

    void dispose();

    @NonNull
    String[] getSupportedTypes();

    boolean isSupportedType(String productType);

    String getAppKey();

    ServiceZone getServiceZone();

    Context getContext();

    @WorkerThread
    Product queryProduct(ProductDetailsQuery query, String productId) throws IapException;

    @WorkerThread
    List<Product> queryProducts(ProductDetailsQuery query) throws IapException;

    @WorkerThread
    ActivePurchaseResult reserveTransaction(ReserveQuery query) throws IapException;

    @WorkerThread
    List<IapPurchaseResult> queryActivatedPurchases(ActivePurchaseQuery query) throws IapException;

    @WorkerThread
    List<IapPurchaseResult> queryConsumables(ConsumableRequest request) throws IapException;

    @WorkerThread
    List<SubscriptionStatus> querySubscriptions(UserSubscriptionsQuery query) throws IapException;

    @WorkerThread
    void updatePurchaseStatus(PurchaseStatus status) throws IapException;

    @WorkerThread
    void sendPurchaseEvent(PurchaseStatusQuery query) throws IapException;
}
