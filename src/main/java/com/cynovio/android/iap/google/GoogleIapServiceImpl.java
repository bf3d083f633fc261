/*
 * Adapts the Google billing client to the IapService interface. Each query or purchase call builds
 * a task with PurchaseTaskFactory for the current user and hands it to runWhenReady, which runs it
 * on the TaskExecutor between startSetup and dispose and otherwise answers at once with
 * SERVICE_NOT_READY. Results meant for caller listeners are posted to the main thread. The
 * instance is also the billing client's listener: purchase updates become consume tasks, and their
 * results, along with failed purchase launches, reach the PurchasesUpdatedListener. The ready and
 * currentUser fields are changed under stateLock, and a login task runs whenever a user is set or
 * restored while ready.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.callback.ResultCallback;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapStatus;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.PurchaseFlowParams;
import com.cynovio.android.iap.PurchasesQuery;
import com.cynovio.android.iap.ResultTask;
import com.cynovio.android.iap.SubscriptionStatus;
import com.cynovio.android.iap.TaskExecutor;
import com.cynovio.android.iap.google.log.PurchaseLogger;
import com.cynovio.android.iap.google.task.PurchaseTaskFactory;
import com.cynovio.android.usage.FeatureUsage;
import com.cynovio.android.util.InternalLog;
import com.cynovio.android.util.MainThreadRunner;
import com.cynovio.android.util.StringUtils;

import java.util.Collections;
import java.util.List;

class GoogleIapServiceImpl
        extends GoogleIapService
        implements GoogleBillingApi.GoogleBillingApiListener {

    /**
     * Used only to report feature usage when setup runs.
     */
    private final Context context;
    /**
     * Every task factory and logger in this class is created from this client, which is built with
     * this instance as its listener.
     */
    private final GoogleBillingApi billingClient;
    /**
     * Held while ready and currentUser change in startSetup, dispose and setUserId, so setup and a
     * user change see each other's writes and a user set before setup still gets its login.
     */
    private final Object stateLock = new Object();
    /**
     * Created in startSetup and shut down and cleared in dispose; while null, no task can run.
     */
    private TaskExecutor taskRunner;
    /**
     * True from the end of startSetup until dispose.
     */
    private boolean ready;
    /**
     * Null when no user id is set, when the id was null or empty, or when IapAccount.create
     * failed.
     */
    private IapAccount currentUser;
    /**
     * Cleared in dispose, so notifications that were already posted become no-ops.
     */
    private IapService.PurchasesUpdatedListener purchaseListener;

    GoogleIapServiceImpl(Context context,
                         String appKey,
                         IapService.PurchasesUpdatedListener purchaseStateChangedListener,
                         ServiceZone serviceZone) {
        this.context = context;

        GoogleBillingApi.GoogleBillingApiBuilder builder = new GoogleBillingApi.GoogleBillingApiBuilder(context);
        builder.setAppKey(appKey);
        builder.setZone(serviceZone);

        // Routes the billing client's purchase updates into onPurchasesUpdated.
        builder.setListener(this);

        this.billingClient = builder.build();
        this.currentUser = null;
        this.purchaseListener = purchaseStateChangedListener;
    }

    /**
     * Discards the result; used where only the task's side effect matters, namely setup and user
     * restore.
     */
    private static ResultCallback<IapResult, Void> emptyCallback() {
        return new ResultCallback<IapResult, Void>() {
            @Override
            public void onResult(IapResult result, Void value) {
                // Empty Callback
            }
        };
    }

    /**
     * The failure path calls the callback synchronously on the caller's thread, so callers that
     * need the main thread must post the callback themselves, as every public method here does.
     */
    private <T> void runWhenReady(
            ResultTask<T> task, final ResultCallback<IapResult, T> callback) {
        if (ready) {
            // Copies the field into a local so that a dispose that nulls taskRunner between the
            // check and the call cannot cause a NullPointerException.
            TaskExecutor runner = taskRunner;
            if (runner != null) {
                runner.execute(task, callback);
                return;
            }
        }

        // Reached before startSetup, after dispose, or while the runner is missing; for example, a
        // product query made before setup gets SERVICE_NOT_READY and null details.
        callback.onResult(IapStatus.SERVICE_NOT_READY, null);
    }

    /**
     * Runs a login task for the user and ignores its outcome; when the service is not ready, the
     * SERVICE_NOT_READY answer is swallowed as well.
     */
    private void restoreUser(IapAccount user) {
        ResultTask<Void> loginTask = PurchaseTaskFactory.create(billingClient).createLoginTask(user);

        runWhenReady(loginTask, emptyCallback());
    }

    /**
     * The listener is read when the runnable runs, not when it is posted, so a dispose in between
     * drops the notification instead of calling a stale listener.
     */
    private void notifyPurchaseListener(final List<IapResult> results) {
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                if (purchaseListener == null) {
                    return;
                }

                purchaseListener.onPurchasesUpdated(results);
            }
        });
    }

    @Override
    public void querySubscriptionsStatus(
            Activity activity,
            boolean onlyLatest, final IapService.SubscriptionsStatusResponseListener listener) {
        IapLogger.info("GoogleIapService", "Query the subscriptions status.");

        // The user is captured at call time, and onlyLatest is inverted before it is passed to the
        // task.
        ResultTask<List<SubscriptionStatus>> task = PurchaseTaskFactory.create(billingClient)
                .createSubscriptionsStatusQueryTask(currentUser, !onlyLatest);
        ResultCallback<IapResult, List<SubscriptionStatus>> callback =
                new ResultCallback<IapResult, List<SubscriptionStatus>>() {
                    @Override
                    public void onResult(final IapResult result, final List<SubscriptionStatus> statuses) {
                        MainThreadRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread even for failures, when statuses may be
                                // null.
                                listener.onSubscriptionsStatusResponse(result, statuses);
                            }
                        });
                    }
                };

        runWhenReady(task, callback);
    }

    @Override
    public void onPurchasesUpdated(
            final IapResult result,
            final List<GoogleBillingApi.UpdatedPurchase> purchases) {
        IapLogger.debug("GoogleIapService", "Purchases updated." +
                "\n- code: " + result.getCode() +
                "\n- message: " + result.getMessage() +
                "\n- purchases: " + purchases);

        // The update result and purchases from the billing client are processed by a consume task
        // for the current user.
        ResultTask<List<IapResult>> task = PurchaseTaskFactory.create(billingClient)
                .createConsumeTask(currentUser, result, purchases);
        ResultCallback<IapResult, List<IapResult>> callback =
                new ResultCallback<IapResult, List<IapResult>>() {
                    @Override
                    public void onResult(IapResult result, List<IapResult> value) {
                        // A null or empty list, as on SERVICE_NOT_READY, produces no notification,
                        // and the task's own result is never forwarded.
                        if (value != null && !value.isEmpty()) {
                            notifyPurchaseListener(value);
                        }
                    }
                };

        runWhenReady(task, callback);
    }

    @Override
    public void queryActivatedPurchases(
            Activity activity,
            PurchasesQuery query, final IapService.PurchasesResponseListener listener) {
        IapLogger.info("GoogleIapService", "Query the activated purchases.");

        // query is dereferenced here, so it must not be null.
        ResultTask<List<IapPurchaseResult>> task = PurchaseTaskFactory.create(billingClient)
                .createActivatedPurchasesQueryTask(currentUser, query.getCondition());
        ResultCallback<IapResult, List<IapPurchaseResult>> callback =
                new ResultCallback<IapResult, List<IapPurchaseResult>>() {
                    @Override
                    public void onResult(final IapResult result, final List<IapPurchaseResult> purchases) {
                        MainThreadRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPurchasesResponse(result, purchases);
                            }
                        });
                    }
                };
        runWhenReady(task, callback);
    }

    @Override
    public void queryProductDetails(
            Activity activity,
            final IapService.ProductDetailsResponseListener listener) {
        IapLogger.info("GoogleIapService", "Query the product details.");
        // The task yields a pair: the details that were found and the products that were reported
        // as invalid.
        ResultTask<Pair<List<ProductDetails>, List<Product>>> task =
                PurchaseTaskFactory.create(billingClient).createProductDetailsQueryTask(currentUser);
        ResultCallback<IapResult, Pair<List<ProductDetails>, List<Product>>> callback =
                new ResultCallback<IapResult, Pair<List<ProductDetails>, List<Product>>>() {
                    @Override
                    public void onResult(final IapResult result,
                                         final Pair<List<ProductDetails>, List<Product>> details) {
                        MainThreadRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null pair, as on SERVICE_NOT_READY, gives the listener null
                                // for both lists.
                                List<ProductDetails> products =
                                        details != null ? details.first : null;
                                List<Product> invalid =
                                        details != null ? details.second : null;

                                listener.onProductDetailsResponse(result, products, invalid);
                            }
                        });
                    }
                };

        runWhenReady(task, callback);
    }

    @Override
    public void dispose() {
        IapLogger.info("GoogleIapService", "Dispose the google billing service.");
        // Must run on the UI thread, like startSetup.
        InternalLog.checkMainThread("GoogleIapService#dispose() method should be called from the UI thread");

        // Clearing ready first makes any later runWhenReady call report SERVICE_NOT_READY before
        // the executor is shut down.
        synchronized (stateLock) {
            ready = false;
            currentUser = null;
        }

        if (taskRunner != null) {
            taskRunner.shutdown();
            taskRunner = null;
        }

        purchaseListener = null;

        // The billing client is disposed last, after no more tasks can be started through this
        // service.
        billingClient.dispose();
    }

    @Override
    public void queryConsumablePurchases(
            Activity activity,
            PurchasesQuery query, final IapService.PurchasesResponseListener listener) {
        IapLogger.info("GoogleIapService", "Query the consumable purchases.");
        // query must be non-null because its condition is read immediately.
        ResultTask<List<IapPurchaseResult>> task = PurchaseTaskFactory.create(billingClient)
                .createConsumablePurchasesQueryTask(currentUser, query.getCondition());
        ResultCallback<IapResult, List<IapPurchaseResult>> callback =
                new ResultCallback<IapResult, List<IapPurchaseResult>>() {
                    @Override
                    public void onResult(final IapResult result, final List<IapPurchaseResult> purchases) {
                        MainThreadRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPurchasesResponse(result, purchases);
                            }
                        });
                    }
                };

        runWhenReady(task, callback);
    }

    @Override
    public void startSetup(IapService.SetupListener listener) {
        IapLogger.debug("GoogleIapService", "Start setup the google billing service." +
                "\n- appKey: " + billingClient.getAppKey() +
                "\n- serviceZone: " + billingClient.getServiceZone());
        InternalLog.checkMainThread("GoogleIapService#startSetup() method should be called from the UI thread");

        // The setup task is delivered directly instead of going through runWhenReady, because
        // ready is still false here; its result is ignored and the listener is handed to the task.
        PurchaseTaskFactory
                .create(billingClient)
                .createSetupTask(currentUser, listener)
                .deliverResult(emptyCallback());
        // The executor exists before ready becomes true, so runWhenReady never sees ready together
        // with a null runner from this path.
        taskRunner = new TaskExecutor();

        synchronized (stateLock) {
            ready = true;

            if (currentUser != null) {
                // A user stored by setUserId before setup had no login then, because ready was
                // false, so it gets one now.
                restoreUser(currentUser);
            }
        }

        FeatureUsage.report(context, "iap-google");
    }

    @Override
    public void launchPurchaseFlow(Activity activity, PurchaseFlowParams profile) {
        IapLogger.debug("GoogleIapService", "Launch the purchase flow: " + profile);

        ResultTask<Void> task = PurchaseTaskFactory.create(billingClient)
                .createLaunchPurchaseFlowTask(activity, currentUser, profile);
        // Only failures are reported here, as a one-element list holding a copy of the result; a
        // success is not reported from this callback.
        ResultCallback<IapResult, Void> callback = new ResultCallback<IapResult, Void>() {
            @Override
            public void onResult(IapResult result, Void value) {
                if (result.isFailure()) {
                    final IapResult iapResult = new IapResult(result);
                    notifyPurchaseListener(Collections.singletonList(iapResult));
                }
            }
        };

        runWhenReady(task, callback);
    }

    @Override
    public void setUserId(String userId) {
        // The whole user change runs under the lock so it cannot interleave with setup or dispose.
        synchronized (stateLock) {
            IapLogger.debug("GoogleIapService", "Set the user id: " + userId);
            // Uses TextUtils.equals, so both-null counts as equal; for example, setting "u1" twice
            // returns here on the second call with no second login.
            if (TextUtils.equals((currentUser != null ? currentUser.getAccountId() : null), userId)) {
                return;
            }

            // The old user is cleared first so that an empty id, a null id or a failed create
            // leaves no user rather than the previous one.
            currentUser = null;

            if (!StringUtils.isNullOrEmpty(userId)) {
                try {
                    currentUser = IapAccount.create(userId);
                } catch (IapException logException) {
                    // The error is logged with a null user, because currentUser was cleared above.
                    PurchaseLogger
                            .create(this.billingClient)
                            .logError(
                                    "LOGIN",
                                    "LOGIN",
                                    StringUtils.nullToEmpty(logException.getMessage()),
                                    this.currentUser, logException);
                }
            }

            // When not ready, no login runs here; startSetup performs it later.
            if (ready && currentUser != null) {
                restoreUser(currentUser);
            }
        }
    }
}
