// Stand-in for Google Play Billing Library 6.x (com.android.billingclient.api): the client of the Play store.
// It talks to the in-memory PlayStore instead of the Play Store app; a purchase flow ends USER_CANCELED
// unless a test has called PlayStore.payNextFlow.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        BillingResult result = PlayStore.connect();
        connectionState = result.getResponseCode() == BillingResponseCode.OK
                ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        stateListener.onBillingSetupFinished(result);
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    private BillingResult check() {
        return connectionState == ConnectionState.CONNECTED
                ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
    }

    /**
     * The store's answer reaches the purchases listener later, on the main thread; a flow for a
     * product the user owns does not start.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored here, where the public library opens the Play purchase screen
        // from it.
        BillingResult result = check();
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return result;
        }
        if (PlayStore.owns(params.skuDetails.getSku())) {
            return BillingResult.of(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned.");
        }
        final List<Purchase> purchases = PlayStore.purchase(context, params);
        final BillingResult outcome = purchases != null
                ? result : BillingResult.of(BillingResponseCode.USER_CANCELED, "User canceled.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(outcome, purchases);
            }
        });
        return result;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        // Here and in the purchases, acknowledge and consume calls below, the listener runs at
        // once on the calling thread rather than later as in the public client.
        BillingResult result = check();
        responseListener.onSkuDetailsResponse(result, result.getResponseCode() == BillingResponseCode.OK
                ? PlayStore.skuDetails(params.getSkuType(), params.getSkusList()) : null);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        BillingResult result = check();
        responseListener.onQueryPurchasesResponse(result, PlayStore.purchases(
                result.getResponseCode() == BillingResponseCode.OK ? params.productType : null));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = check();
        responseListener.onAcknowledgePurchaseResponse(result.getResponseCode() == BillingResponseCode.OK
                ? PlayStore.acknowledge(params.getPurchaseToken()) : result);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = check();
        responseListener.onConsumeResponse(result.getResponseCode() == BillingResponseCode.OK
                ? PlayStore.consume(params.getPurchaseToken()) : result, params.getPurchaseToken());
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * A no-op here, while the public builder's build() throws IllegalArgumentException unless
         * this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }
}
