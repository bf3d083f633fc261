/*
 * Adapts the Play Billing library's callback API to the BillingClient interface, around one
 * library client that startSetup builds and dispose ends. Each operation first goes through
 * runWhenConnected, which uses connect to reuse, start or poll the library connection and then
 * hands the setup result to a ResultCallback. The blocking query, consume and acknowledge methods
 * call the matching Async method and hold the worker thread on a ResultWaiter until the library
 * callback fills it. Purchase updates from the library, and launch failures, are posted to the
 * main thread and given to whichever PurchasesUpdatedListener is set when the post runs.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient.ConnectionState;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.util.InternalLog;
import com.cynovio.android.util.MainThreadRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the library's PurchasesUpdatedListener itself so that buildBillingClient can register
 * this object and receive purchase results in onPurchasesUpdated.
 */
class GoogleBillingClient implements BillingClient, PurchasesUpdatedListener {
    GoogleBillingClient(Context context, PurchasesUpdatedListener listener) {
        // 전달된 컨텍스트 내용중에 Activity는 보관하지 않고 Application Context만 가져와서 보관한다.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * The body is empty, so every log call in this class prints nothing, though its argument is
     * still built first.
     */
    private static void log(String str) {
    }

    /**
     * Only called to build the text for log in connect; any state outside the four listed cases
     * throws IllegalStateException there, even though the log output is discarded.
     */
    private String stateToString(int state) {
        switch (state) {
            case ConnectionState.DISCONNECTED:
                return "DISCONNECTED";
            case ConnectionState.CONNECTING:
                return "CONNECTING";
            case ConnectionState.CONNECTED:
                return "CONNECTED";
            case ConnectionState.CLOSED:
                return "CLOSED";
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    @Override
    public String getVersion() {
        return "6.2.1";
    }

    @Override
    public List<Purchase> queryPurchases(final String skuType) throws BillingException, InterruptedException {
        // Blocks the calling thread, so it must not be the main thread, where connect's polling
        // and the result posts run.
        InternalLog.checkWorkerThread();

        // The no-argument ResultWaiter has a timeout of 0, which awaitResult treats as waiting
        // with no time limit until setResult is called.
        final ResultWaiter<List<Purchase>> waiter = new ResultWaiter<>();

        // 비동기 처리의 결과를 waiter에 전달
        queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                // A failed result makes awaitResult throw BillingException, so the empty list that
                // queryPurchasesAsync sends on failure is never returned.
                waiter.setResult(result, purchases);
            }
        });

        // 비동기 처리의 결과 값 획득까지 대기
        List<Purchase> purchases = waiter.awaitResult();

        // Reached only when the result is a success; a success with a null list is reported as
        // NO_DATA rather than returned as null.
        if (purchases != null) {
            return purchases;
        }

        throw new BillingException(BillingResultConstants.NO_DATA);
    }

    @Override
    public void consumePurchase(final ConsumeParams params) throws BillingException, InterruptedException {
        InternalLog.checkWorkerThread();

        final ResultWaiter<Object> waiter = new ResultWaiter<>();

        // 비동기 처리의 결과를 waiter에 전달
        consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                // The returned purchase token is dropped; the caller learns the outcome only as a
                // normal return or a BillingException.
                waiter.setResult(result, null);
            }
        });

        // 비동기 처리의 결과 값 획득까지 대기
        waiter.awaitResult();
    }

    @Override
    public void acknowledgePurchase(final AcknowledgePurchaseParams params) throws BillingException, InterruptedException {
        InternalLog.checkWorkerThread();

        final ResultWaiter<Object> waiter = new ResultWaiter<>();

        // 비동기 처리의 결과를 waiter에 전달
        acknowledgePurchaseAsync(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                waiter.setResult(result, null);
            }
        });

        // 비동기 처리의 결과 값 획득까지 대기
        waiter.awaitResult();
    }

    @Override
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Nothing is returned or thrown here; connection failures, a null client and failures from
        // the library's launch call are all delivered through the purchases-updated listener.
        runWhenConnected(new LaunchFlowCallback(this, activity, params));
    }

    @Override
    public void setPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        // dispatchPurchaseUpdate reads this field when its posted Runnable runs, so a change also
        // affects updates already posted but not yet run.
        this.listener = listener;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        IapLogger.log("GoogleBillingClientImpl", "Purchase updated.");

        // Since && binds tighter than ||, any failure is forwarded, while a success is forwarded
        // only with a non-empty list; for example OK with a null or empty list is dropped.
        if (BillingResultUtils.isFailure(result) || purchases != null && !purchases.isEmpty()) {
            // Dispatch purchase update to listener when listener is set.
            dispatchPurchaseUpdate(result, purchases);
        }
    }

    @Override
    public List<SkuDetails> querySkuDetails(final SkuDetailsParams params) throws BillingException, InterruptedException {
        InternalLog.checkWorkerThread();

        final ResultWaiter<List<SkuDetails>> waiter = new ResultWaiter<>();

        // 비동기 처리의 결과를 waiter에 전달
        querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                waiter.setResult(result, details);
            }
        });

        // 비동기 처리의 결과 값 획득까지 대기
        List<SkuDetails> details = waiter.awaitResult();

        if (details != null) {
            return details;
        }

        throw new BillingException(BillingResultConstants.NO_DATA);
    }

    @Override
    public void startSetup(SetupFinishedListener listener) {
        log("Starting setup.");

        // Must run on the main thread; each call builds a new library client into billingClient
        // before connecting.
        InternalLog.checkMainThread();

        billingClient = buildBillingClient();

        // Start connection to IAB.
        runWhenConnected(new SetupResultDispatcher(this, listener));
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        runWhenConnected(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                // Each Async method follows this order: a connection failure is passed on as it
                // is, then a null client is reported as CLIENT_NULL, and only then is the library
                // called.
                if (BillingResultUtils.isFailure(result)) {
                    listener.onSkuDetailsResponse(result, null);
                    return;
                }

                // connect has already checked for null, but startConnection completes later and
                // the CONNECTING path retries later, so dispose can clear the field before this
                // callback runs.
                if (billingClient == null) {
                    listener.onSkuDetailsResponse(BillingResultConstants.CLIENT_NULL, null);
                    return;
                }

                billingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        runWhenConnected(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResultUtils.isFailure(result)) {
                    // The failure callback carries the token from the request parameters, because
                    // no library response exists yet.
                    listener.onConsumeResponse(result, params.getPurchaseToken());
                    return;
                }

                if (billingClient == null) {
                    listener.onConsumeResponse(BillingResultConstants.CLIENT_NULL, params.getPurchaseToken());
                    return;
                }

                billingClient.consumeAsync(params, listener);
            }
        });
    }

    public void acknowledgePurchaseAsync(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        runWhenConnected(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResultUtils.isFailure(result)) {
                    listener.onAcknowledgePurchaseResponse(result);
                    return;
                }

                if (billingClient == null) {
                    listener.onAcknowledgePurchaseResponse(BillingResultConstants.CLIENT_NULL);
                    return;
                }

                billingClient.acknowledgePurchase(params, listener);
            }
        });
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        runWhenConnected(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResultUtils.isFailure(result)) {
                    // Failures send an empty list rather than null to the response listener.
                    listener.onQueryPurchasesResponse(result, new ArrayList<Purchase>());
                    return;
                }

                if (billingClient == null) {
                    listener.onQueryPurchasesResponse(BillingResultConstants.CLIENT_NULL, new ArrayList<Purchase>());
                    return;
                }

                // The sku type string is passed to the library as the product type of the query.
                QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
                builder.setProductType(skuType);
                QueryPurchasesParams queryPurchasesParams = builder.build();

                billingClient.queryPurchasesAsync(queryPurchasesParams, listener);
            }
        });
    }

    @Override
    public void dispose() {
        log("Disposing the billing client.");

        InternalLog.checkMainThread();

        // After dispose, every connect call reports CLIENT_NULL until startSetup builds a new
        // client.
        if (billingClient != null) {
            billingClient.endConnection();
        }

        // 참조 제거.
        billingClient = null;
    }

    final void dispatchPurchaseUpdate(final BillingResult result, final List<Purchase> purchases) {
        // Dispatch purchase update to listener when listener is set.
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read on the main thread when the post runs; with no listener
                // set, the update is dropped.
                if (listener != null) {
                    listener.onPurchasesUpdated(result, purchases);
                }
            }
        });
    }

    @SuppressWarnings("SameParameterValue")
    void postDelayed(Runnable r, long delayMs) {
        MainThreadRunner.postDelayed(r, delayMs);
    }

    com.android.billingclient.api.BillingClient buildBillingClient() {
        // The library builder is only used on the main thread, which startSetup already enforces.
        InternalLog.checkMainThread();

        com.android.billingclient.api.BillingClient.Builder builder =
                com.android.billingclient.api.BillingClient.newBuilder(context);

        // Enables the library's support for pending purchases on the built client.
        builder.enablePendingPurchases();

        // 결제 완료 후 알림을 수신할 listener 객체 설정.
        builder.setListener(this);

        return builder.build();
    }

    void connect(final BillingClientStateListener listener) {
        // With no client, the listener is called at once on the calling thread with CLIENT_NULL.
        if (billingClient == null) {
            listener.onBillingSetupFinished(BillingResultConstants.CLIENT_NULL);
            return;
        }

        int state = billingClient.getConnectionState();

        log("Current connection state: " + stateToString(state));

        switch (state) {
            case ConnectionState.DISCONNECTED: {
                log("Try connecting to a billing service.");

                // A new connection attempt reports its result later through this listener, and a
                // later disconnect is passed on to the caller's listener as well.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult result) {
                        int code = result.getResponseCode();
                        log("Billing setup is finished. Response code: " + code);

                        if (BillingResultUtils.isSuccess(result)) {
                            log("Billing service connection succeeded.");
                        } else {
                            log("Billing service connection failed.");
                        }

                        listener.onBillingSetupFinished(result);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        log("Billing service has been disconnected.");

                        listener.onBillingServiceDisconnected();
                    }
                });
                break;
            }
            case ConnectionState.CONNECTING: {
                log("Billing service is connecting.");

                // 연결 시도가 끝날 때까지 10밀리초 마다 재시도
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect(listener);
                    }
                }, 10L);
                break;
            }
            case ConnectionState.CONNECTED: {
                log("Billing service is already connected.");

                // An existing connection is reused, and the callback runs at once on the calling
                // thread with SUCCESS.
                listener.onBillingSetupFinished(BillingResultConstants.SUCCESS);
                break;
            }
            default: {
                // CLOSED, the state of a client after endConnection, is not handled above and
                // lands here.
                throw new IllegalStateException("Invalid connection state.");
            }
        }
    }

    private void runWhenConnected(final ResultCallback callback) {
        log("Start service connection.");

        // The setup result, success or failure, is the only signal passed on to the callback.
        connect(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                callback.onResult(result);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // 연결 끊김은 별도로 처리하지 않음.
            }
        });
    }

    /**
     * Implemented by the anonymous callbacks in the Async methods, by LaunchFlowCallback and by
     * SetupResultDispatcher.
     */
    interface ResultCallback {
        void onResult(BillingResult result);
    }

    /**
     * Holds the application context from the constructor, so no Activity passed in is kept by this
     * object.
     */
    private final Context context;
    /**
     * Package-private so LaunchFlowCallback can read it; it is null before startSetup and after
     * dispose.
     */
    com.android.billingclient.api.BillingClient billingClient;
    private PurchasesUpdatedListener listener;
}
