/*
 * Implements the Google Play billing side of the IAP service on top of a BillingClient wrapper and
 * the MOBILL server configuration. Queries, consume and acknowledge require a worker thread and
 * turn a BillingException or an interruption into an IapException. launchPurchaseFlow starts a
 * purchase by reserving one transaction under a lock. The client later calls onPurchasesUpdated,
 * which pairs the returned purchases with that transaction, clears it and posts the result to the
 * listener. createPurchase and createSubscription send a finished Google purchase to the server
 * through the inherited request methods.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.BaseIapService;
import com.cynovio.android.iap.IapErrors;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapStatus;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.google.billing.BillingResultUtils;
import com.cynovio.android.iap.google.billing.BillingClient;
import com.cynovio.android.iap.google.task.BillingSupport;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.mobill.MobillPurchaseRequest;
import com.cynovio.android.iap.mobill.MobillService;
import com.cynovio.android.iap.mobill.MobillSubscriptionRequest;
import com.cynovio.android.telephony.CountryDetector;
import com.cynovio.android.util.InternalLog;
import com.cynovio.android.util.LocaleHelper;
import com.cynovio.android.util.MainThreadRunner;
import com.cynovio.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class GoogleBillingApiImpl extends BaseIapService implements GoogleBillingApi, PurchasesUpdatedListener {

    /**
     * Purchase types this service accepts; isSupportedType compares against them ignoring case.
     */
    private static final String[] SUPPORTED_TYPES = new String[]{
        "CONSUMABLE",
        "AUTO_RENEWABLE",
        "CONSUMABLE_AUTO_RENEWABLE"
    };

    /**
     * Guards pendingParams and purchasing. launchPurchaseFlow sets them, and onPurchasesUpdated
     * and dispose clear them, possibly from different threads.
     */
    private final Object lock = new Object();
    private final BillingClient billingClient;
    /**
     * 진행 중인 결제의 트랜잭션 파라미터 값
     */
    private ReservedTransaction pendingParams = null;
    /**
     * True from a successful launchPurchaseFlow until the next onPurchasesUpdated or dispose;
     * while it is true, a new launch is refused with PURCHASE_IN_PROGRESS.
     */
    private boolean purchasing = false;
    private final GoogleBillingApiListener listener;

    public GoogleBillingApiImpl(Context context, String appKey, ServiceZone zone, GoogleBillingApiListener listener) {
        this(context, createConfig(context, appKey, zone), new BillingClient.Builder(context).build(), listener);
    }

    @VisibleForTesting
    GoogleBillingApiImpl(Context context, MobillService config, BillingClient billingClient, GoogleBillingApiListener listener) {
        super(context, config);
        this.billingClient = billingClient;
        // Registers this object so that purchase results reported by the client reach
        // onPurchasesUpdated.
        this.billingClient.setPurchasesUpdatedListener(this);
        this.listener = listener;
    }

    public static MobillService createConfig(Context context, String appKey, ServiceZone zone) {
        MobillService.MobillServiceBuilder builder = new MobillService.MobillServiceBuilder();
        builder.packageName(context.getPackageName());
        builder.appKey(appKey);
        builder.serviceZone(zone);
        // The store code is fixed to "GG" and is what getStoreCode returns.
        builder.storeCode("GG");

        MobillService config = builder.build();
        // 국가가 KR 또는 JP가 아닌 경우 overseas 값을 true로 설정
        String accountCountry = detectCountry(context);
        // Overseas is set on the built config for any country other than KR or JP, ignoring case:
        // "jp" leaves it unchanged, while "US" or the fallback "ZZ" sets it to true.
        if (!"KR".equalsIgnoreCase(accountCountry) && !"JP".equalsIgnoreCase(accountCountry)) {
            config.setOverseas(true);
        }
        return config;
    }

    /**
     * Tries CountryDetector first, then the locale's country, and falls back to "ZZ" when both are
     * null or empty, so the result is never empty.
     */
    private static String detectCountry(Context context) {
        String country = CountryDetector.getCountryCode(context);
        if (StringUtils.isNullOrEmpty(country)) {
            country = LocaleHelper.getCountryCode();
        }
        if (StringUtils.isNullOrEmpty(country)) {
            country = "ZZ";
        }
        return country;
    }

    /**
     * The listener call is wrapped in a Runnable and handed to MainThreadRunner.post; both
     * arguments are passed as given, including a null list.
     */
    private void notifyListener(final IapResult result, final List<UpdatedPurchase> purchases) {
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
    }

    private static boolean isAccountMatching(Purchase purchase, ReservedTransaction transaction) {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            return transaction.matchesDeveloperPayload(accountIdentifiers.getObfuscatedProfileId());
        } else {
            return false;
        }
    }

    /**
     * A purchase matches only when a transaction is pending, it is not acknowledged and
     * BillingSupport accepts it. It must also have exactly one SKU equal to the transaction's
     * product ID, compared case-sensitively, and the account must match.
     */
    private static boolean isPendingPurchase(Purchase purchase, ReservedTransaction transaction) {
        if (transaction == null) {
            return false;
        }
        List<String> skus = purchase.getProducts();
        if (purchase.isAcknowledged()
            || !BillingSupport.Util.isValidPurchase(purchase)
            || skus.size() != 1
            || !skus.get(0).equals(transaction.getProductId())) {
            return false;
        }
        return isAccountMatching(purchase, transaction);
    }

    @VisibleForTesting
    void setPendingParams(ReservedTransaction params) {
        pendingParams = params;
    }

    @VisibleForTesting
    ReservedTransaction getPendingParams() {
        return pendingParams;
    }

    @Override
    public void dispose() {
        // Must run on the main thread. Clearing the flag and the pending transaction under the
        // lock, before disposing the client, means a later launch is not refused as already in
        // progress.
        InternalLog.checkMainThread();
        synchronized (lock) {
            purchasing = false;
            setPendingParams(null);
        }
        billingClient.dispose();
    }

    @Override
    public String getStoreCode() {
        return getConfig().getStoreCode();
    }

    @Override
    public List<Purchase> queryPurchases(String purchaseType) throws IapException {
        InternalLog.checkWorkerThread();

        // Both failure kinds become an IapException: a BillingException through
        // BillingExceptionMapper, and an interruption through IapErrors.interrupted.
        try {
            return billingClient.queryPurchases(purchaseType);
        } catch (BillingException e) {
            throw BillingExceptionMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw IapErrors.interrupted(e);
        }
    }

    @Override
    public SkuDetails findPurchase(String purchaseType, String productId) throws IapException {
        InternalLog.checkWorkerThread();

        // Only the one ID is queried, but the match on the SKU ignores case. An empty list or no match
        // throws productNotFound.
        List<SkuDetails> skuDetailsList =
            queryProductDetails(purchaseType, Collections.singletonList(productId));
        for (SkuDetails skuDetails : skuDetailsList) {
            String sku = skuDetails.getSku();
            if (productId.equalsIgnoreCase(sku)) {
                return skuDetails;
            }
        }
        throw IapErrors.productNotFound(productId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        // Holds the lock for the whole update so that a launch cannot reserve a new transaction
        // between reading the pending one and clearing it.
        synchronized (lock) {
            ReservedTransaction pendingParams = getPendingParams();
            List<UpdatedPurchase> updatedPurchases = null;

            // On success with a list, every purchase is kept, and only one that isPendingPurchase
            // accepts is paired with the pending transaction; the others get a null transaction.
            // Success with a null list leaves updatedPurchases null.
            if (BillingResultUtils.isSuccess(result) && purchases != null) {
                updatedPurchases = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if (isPendingPurchase(purchase, pendingParams)) {
                        updatedPurchases.add(new UpdatedPurchase(purchase, pendingParams));
                    } else {
                        updatedPurchases.add(new UpdatedPurchase(purchase, null));
                    }
                }
            } else if (!BillingResultUtils.isSuccess(result)) {
                updatedPurchases = new ArrayList<>();
                updatedPurchases.add(new UpdatedPurchase(null, pendingParams));
            }

            // In every case the pending transaction is dropped and purchasing is reset, so the
            // next launchPurchaseFlow can proceed. The listener gets the client result mapped by
            // GoogleBillingErrorMapper.
            setPendingParams(null);
            purchasing = false;
            notifyListener(GoogleBillingErrorMapper.fromBillingClientError(result), updatedPurchases);
        }
    }

    @Override
    public List<SkuDetails> queryProductDetails(String purchaseType, List<String> productIds) throws IapException {
        InternalLog.checkWorkerThread();

        // The ID list and type are passed to the client unchanged; findPurchase relies on this
        // with a single-ID list.
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(productIds);
        builder.setType(purchaseType);
        SkuDetailsParams skuDetailsParams = builder.build();
        try {
            return billingClient.querySkuDetails(skuDetailsParams);
        } catch (BillingException e) {
            throw BillingExceptionMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw IapErrors.interrupted(e);
        }
    }

    @Override
    public void startSetup(@NonNull final IapCallback callback) {
        InternalLog.checkMainThread();
        // Setup completion is reported to the callback with the client result mapped by
        // GoogleBillingErrorMapper.fromBillingClientError.
        billingClient.startSetup(new BillingClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull BillingResult result) {
                callback.onResult(GoogleBillingErrorMapper.fromBillingClientError(result));
            }
        });
    }

    @NonNull
    @Override
    public String[] getSupportedTypes() {
        return SUPPORTED_TYPES;
    }

    @Override
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, ReservedTransaction params) {
        InternalLog.checkWorkerThread();

        synchronized (lock) {
            // A second launch while one is in progress only notifies the listener with
            // PURCHASE_IN_PROGRESS and a null list; the first transaction stays pending.
            if (purchasing) {
                notifyListener(IapStatus.PURCHASE_IN_PROGRESS, null);
                return;
            } else {
                setPendingParams(params);
                purchasing = true;
            }
        }

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        builder.setObfuscatedAccountId(params.getObfuscatedAccountId());
        builder.setObfuscatedProfileId(params.getDeveloperPayload());

        BillingFlowParams billingFlowParams = builder.build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    @Override
    public IapPurchaseResult createSubscription(Purchase purchase,
                                                String userId,
                                                float price,
                                                String currency,
                                                String accessToken) throws IapException {
        // Builds the server request from the purchase's original JSON and signature, plus the
        // given user, price, currency and token and this service's config. It is then sent with
        // the inherited requestSubscription.
        MobillSubscriptionRequest.MobillSubscriptionRequestBuilder builder = MobillSubscriptionRequest.builder();
        builder.setUserId(userId);
        builder.setPurchaseData(purchase.getOriginalJson());
        builder.setSignature(purchase.getSignature());
        builder.setPrice(price);
        builder.setPriceCurrencyCode(currency);
        builder.setAccessToken(accessToken);
        builder.setConfig(getConfig());
        return requestSubscription(builder.build());
    }

    @Override
    public void consumePurchase(Purchase purchase) throws IapException {
        InternalLog.checkWorkerThread();

        // Consume and acknowledge both build their params from the purchase token and map errors the
        // same way.
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams = builder.build();
        try {
            billingClient.consumePurchase(consumeParams);
        } catch (BillingException e) {
            throw BillingExceptionMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw IapErrors.interrupted(e);
        }
    }

    @Override
    public IapPurchaseResult createPurchase(Purchase purchase, String userId, String accessToken) throws IapException {
        // Like createSubscription but with no price, currency or config set; the request is sent
        // with the inherited requestPurchase.
        MobillPurchaseRequest.MobillPurchaseRequestBuilder builder = MobillPurchaseRequest.builder();
        builder.setUserId(userId);
        builder.setAccessToken(accessToken);
        builder.setPurchaseData(purchase.getOriginalJson());
        builder.setSignature(purchase.getSignature());

        return requestPurchase(builder.build());
    }

    @Override
    public void acknowledgePurchase(Purchase purchase) throws IapException {
        InternalLog.checkWorkerThread();

        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams params = builder.build();
        try {
            billingClient.acknowledgePurchase(params);
        } catch (BillingException e) {
            throw BillingExceptionMapper.toIapException(e);
        } catch (InterruptedException e) {
            throw IapErrors.interrupted(e);
        }
    }

    @Override
    public boolean isSupportedType(String purchaseType) {
        // Matching ignores case, so "consumable" is accepted; a null type matches nothing and
        // returns false.
        for (String type : SUPPORTED_TYPES) {
            if (type.equalsIgnoreCase(purchaseType)) {
                return true;
            }
        }
        return false;
    }

}
