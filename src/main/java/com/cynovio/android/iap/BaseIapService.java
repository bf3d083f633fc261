/*
 * Abstract base for payment clients that forwards each IAP server call to the held MobillService
 * and reshapes its answers into SDK types. Purchases become IapPurchaseResult wrappers, product
 * details become Product objects marked with the success code, and subscription records go through
 * SubscriptionStatusMapper. Every server call is wrapped so that a MobillException leaves as an
 * IapException carrying the server's error code and message, with the original exception as its
 * cause. The context and server client are fixed at construction and shared by all calls. Setup,
 * dispose and supported product types are not implemented here, so subclasses must supply them.
 */
package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.mobill.ActivePurchaseQuery;
import com.cynovio.android.iap.mobill.ActivePurchaseResult;
import com.cynovio.android.iap.mobill.ConsumableRequest;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillProductDetails;
import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.iap.mobill.MobillPurchaseData;
import com.cynovio.android.iap.mobill.MobillPurchaseRequest;
import com.cynovio.android.iap.mobill.MobillService;
import com.cynovio.android.iap.mobill.MobillSubscriptionRequest;
import com.cynovio.android.iap.mobill.ProductDetailsQuery;
import com.cynovio.android.iap.mobill.PurchaseStatus;
import com.cynovio.android.iap.mobill.PurchaseStatusQuery;
import com.cynovio.android.iap.mobill.ReserveQuery;
import com.cynovio.android.iap.mobill.UserSubscriptionsQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * IAP 서버(MOBILL) 호출을 SDK 형식으로 바꾸는 결제 클라이언트의 기반 클래스입니다.
 * 서버 오류는 서버 결과 코드를 가진 {@link IapException}이 됩니다.
 */
public abstract class BaseIapService implements IapServiceBase {

    /**
     * Holds the application context rather than the context passed in, so a passed Activity is not
     * kept alive by this service.
     */
    private final Context context;
    /**
     * Server client that every query method below calls; it is also exposed through getConfig().
     */
    private final MobillService config;

    protected BaseIapService(@NonNull Context context, @NonNull MobillService config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /**
     * Copies the server error's code and message into an IapResult and keeps e as the cause, so
     * the IapException message reads "code: message".
     */
    private static IapException toIapException(MobillException e) {
        return new IapException(new IapResult(e.getErrorCode().getCode(), e.getErrorCode().getMessage(), e));
    }

    /**
     * Wraps each server purchase in order; an empty input gives a new, empty list.
     */
    private static List<IapPurchaseResult> toPurchaseResults(List<MobillPurchase> purchases) {
        List<IapPurchaseResult> results = new ArrayList<>();
        for (MobillPurchase purchase : purchases) {
            results.add(new IapPurchaseResult(purchase));
        }
        return results;
    }

    /**
     * Product details returned by the server always count as found, so the response code is set to
     * the success code (0).
     */
    private static Product toProduct(MobillProductDetails details) {
        return new Product(details.getProductId(), details.getProductSeq(), details.getProductName(),
                details.getProductType(), details.isUsing(), IapStatus.SUCCESS_CODE);
    }

    public MobillService getConfig() {
        return config;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getAppKey() {
        return config.getAppKey();
    }

    @Override
    public ServiceZone getServiceZone() {
        return config.getServiceZone();
    }

    /**
     * Lets subclasses start a one-time purchase on the server; the returned server purchase is
     * wrapped without further checks.
     */
    protected IapPurchaseResult requestPurchase(MobillPurchaseRequest request) throws IapException {
        try {
            return new IapPurchaseResult(config.purchase(request));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    /**
     * Starts a subscription on the server; only the exception type is translated.
     */
    protected IapPurchaseResult requestSubscription(MobillSubscriptionRequest request) throws IapException {
        try {
            return new IapPurchaseResult(config.subscribe(request));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    /**
     * 목록에 없는 상품은 예외 대신 실패 응답 코드를 가진 상품으로 반환합니다.
     */
    @Override
    public Product queryProduct(ProductDetailsQuery query, String productId) throws IapException {
        // Fetches the full product list with the same query and scans it in order. The first
        // product whose ID equals productId wins, so a later duplicate is never returned.
        // productId must not be null, since equals is called on it.
        for (Product product : queryProducts(query)) {
            if (productId.equals(product.getProductId())) {
                return product;
            }
        }
        // Builds a not-found error only to read its code (3005); that exception is never thrown.
        // The returned placeholder has null seq, name and type and is marked unavailable.
        int code = IapErrors.productNotFound(productId).getResult().getCode();
        return new Product(productId, null, null, null, false, code);
    }

    @Override
    public List<Product> queryProducts(ProductDetailsQuery query) throws IapException {
        try {
            List<Product> products = new ArrayList<>();
            for (MobillProductDetails details : config.getProductDetails(query)) {
                products.add(toProduct(details));
            }
            return products;
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    /**
     * Returns the server's reservation result unchanged; only failures are converted.
     */
    @Override
    public ActivePurchaseResult reserveTransaction(ReserveQuery query) throws IapException {
        try {
            return config.reserve(query);
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public List<IapPurchaseResult> queryActivatedPurchases(ActivePurchaseQuery query) throws IapException {
        try {
            // Server purchases are wrapped one to one, keeping their order.
            return toPurchaseResults(config.listActivePurchases(query));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public List<IapPurchaseResult> queryConsumables(ConsumableRequest request) throws IapException {
        try {
            // Goes through the server's consumePurchases call and wraps each purchase it returns.
            return toPurchaseResults(config.consumePurchases(request));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public List<SubscriptionStatus> querySubscriptions(UserSubscriptionsQuery query) throws IapException {
        try {
            List<SubscriptionStatus> statuses = new ArrayList<>();
            // Maps each server purchase record to a SubscriptionStatus, keeping server order.
            for (MobillPurchaseData data : config.getUserSubscriptions(query)) {
                statuses.add(SubscriptionStatusMapper.fromMobillPurchase(data));
            }
            return statuses;
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public void updatePurchaseStatus(PurchaseStatus status) throws IapException {
        try {
            // Returns nothing on success; a server failure shows up only as the thrown
            // IapException.
            config.notifyPurchaseStatus(status);
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public void sendPurchaseEvent(PurchaseStatusQuery query) throws IapException {
        try {
            // Like updatePurchaseStatus, this gives no result on success, and any server error is
            // rethrown as IapException.
            config.requestPurchaseStatus(query);
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }
}
