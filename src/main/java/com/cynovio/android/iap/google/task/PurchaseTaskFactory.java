/*
 * Creates the task object for each billing operation, each bound to the single GoogleBillingApi
 * given to create. Every method returns a new, unstarted ResultTask built from its arguments. No
 * task is cached or shared, and the factory holds no state beyond the client.
 */
package com.cynovio.android.iap.google.task;

import android.app.Activity;
import android.util.Pair;

import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.PurchaseFlowParams;
import com.cynovio.android.iap.ResultTask;
import com.cynovio.android.iap.SubscriptionStatus;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;

import java.util.List;

public class PurchaseTaskFactory {
    private final GoogleBillingApi client;

    /**
     * Private, so instances come only from create.
     */
    private PurchaseTaskFactory(GoogleBillingApi client) {
        this.client = client;
    }

    public static PurchaseTaskFactory create(GoogleBillingApi client) {
        return new PurchaseTaskFactory(client);
    }

    /**
     * The request is unpacked here, and only its product id, developer payload and extras reach
     * the task.
     */
    public ResultTask<Void> createLaunchPurchaseFlowTask(Activity activity, IapAccount iapAccount, PurchaseFlowParams purchaseRequest) {
        return new LaunchPurchaseFlowTask(client, activity, iapAccount, purchaseRequest.getProductId(), purchaseRequest.getDeveloperPayload(), purchaseRequest.getExtras());
    }

    public ResultTask<Void> createLoginTask(IapAccount iapAccount) {
        return new LoginTask(client, iapAccount);
    }

    /**
     * Returns an UpdatePurchasesTask that receives the billing result together with the list of
     * updated purchases.
     */
    public ResultTask<List<IapResult>> createConsumeTask(IapAccount iapAccount, IapResult billingResult, List<GoogleBillingApi.UpdatedPurchase> purchaseList) {
        return new UpdatePurchasesTask(client, iapAccount, billingResult, purchaseList);
    }

    public ResultTask<Void> createSetupTask(IapAccount iapAccount, IapService.SetupListener setupListener) {
        return new SetupTask(client, iapAccount, setupListener);
    }

    /**
     * The flag is passed through to the activated-purchase queries of the task.
     */
    public ResultTask<List<IapPurchaseResult>> createActivatedPurchasesQueryTask(IapAccount iapAccount, boolean includePreviouslyAcknowledged) {
        return new ActivatedPurchasesQueryTask(client, iapAccount, includePreviouslyAcknowledged);
    }

    public ResultTask<Pair<List<ProductDetails>, List<Product>>> createProductDetailsQueryTask(IapAccount iapAccount) {
        return new ProductDetailsQueryTask(client, iapAccount);
    }

    /**
     * includeCachedProduct becomes the consumable query's flag.
     */
    public ResultTask<List<IapPurchaseResult>> createConsumablePurchasesQueryTask(IapAccount iapAccount, boolean includeCachedProduct) {
        return new ConsumablePurchasesQueryTask(client, iapAccount, includeCachedProduct);
    }

    /**
     * The includePreviouslyAcknowledged argument is stored in the task's includeExpired field,
     * which is the value querySubscriptionStatuses receives.
     */
    public ResultTask<List<SubscriptionStatus>> createSubscriptionsStatusQueryTask(IapAccount iapAccount, boolean includePreviouslyAcknowledged) {
        return new SubscriptionStatusQueryTask(client, iapAccount, includePreviouslyAcknowledged);
    }
}
