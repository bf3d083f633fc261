/*
 * Returns the account's activated subscription purchases after first reprocessing every store
 * purchase of type "subs" whose product id is absent from the activated list. call() checks the
 * user, then queries both the store purchases and the activated list. It runs processPurchase on
 * each unmatched purchase and ignores any failure. It queries the activated list again only when
 * unmatched purchases existed. A non-empty final list is logged together with its purchase
 * details.
 */
package com.cynovio.android.iap.google.task;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.log.PurchaseLogInfo;

import java.util.ArrayList;
import java.util.List;

class ActivatedPurchasesQueryTask extends ReprocessPurchaseTask<List<IapPurchaseResult>> {
    /**
     * Passed unchanged to both queryActivatedPurchases calls in call().
     */
    private final boolean includeAcknowledged;

    ActivatedPurchasesQueryTask(GoogleBillingApi client, IapAccount account, boolean includePreviouslyAcknowledged) {
        super(client, "QUERY_ACTIVATED_PURCHASES", account);

        this.includeAcknowledged = includePreviouslyAcknowledged;
    }

    /**
     * Matching is by product id only. A purchase stays pending when no activated result has its
     * id, and purchaseList order is kept. Example: purchases for ids a and b with an activated
     * result for a gives [b]. An empty activated list returns every purchase.
     */
    List<Purchase> excludeKnownPurchases(
            List<Purchase> purchaseList, List<IapPurchaseResult> activatedPurchaseList) {
        List<Purchase> pendingPurchaseList = new ArrayList<>();

        // 이미 알고 있는 구매 건을 제거한 미해결 구매 정보를 가져옴
        for (Purchase purchase : purchaseList) {
            boolean processed = false;

            for (IapPurchaseResult purchaseResult : activatedPurchaseList) {
                final String productId = findProductId(purchase);
                if (purchaseResult.getProductId().equals(productId)) {
                    processed = true;
                    break;
                }
            }

            if (!processed) {
                pendingPurchaseList.add(purchase);
            }
        }

        return pendingPurchaseList;
    }

    @Override
    public List<IapPurchaseResult> call() throws IapException {
        IapLogger.debug("GoogleIapTask", "Execute the activated purchase query task.");

        checkUserId();

        final String productType = "subs";

        List<Purchase> purchaseList = queryPurchases(productType);
        List<IapPurchaseResult> activatedPurchaseList = queryActivatedPurchases(includeAcknowledged);

        final List<Purchase> pendingPurchaseList = excludeKnownPurchases(purchaseList, activatedPurchaseList);
        for (Purchase pendingPurchase : pendingPurchaseList) {
            // A failure on one purchase must not stop the others or the query. Such a purchase
            // shows up in the result only if the second query lists it.
            try {
                processPurchase(pendingPurchase, null);
            } catch (IapException e) {
                // Ignored
            }
        }

        // The re-query picks up purchases that processing just activated. When nothing was
        // pending, the first list is reused and the second call is skipped.
        if (!pendingPurchaseList.isEmpty()) {
            activatedPurchaseList = queryActivatedPurchases(includeAcknowledged);
        }

        IapLogger.debug("GoogleIapTask", "Activated purchases query was successful: " + activatedPurchaseList);

        if (!activatedPurchaseList.isEmpty()) {
            final PurchaseLogInfo.Builder builder = PurchaseLogInfo.builder();
            builder.withPurchaseResults(activatedPurchaseList);
            PurchaseLogInfo result = builder.build();
            logInfo("QUERY_ACTIVATED_PURCHASES", "Activated purchases query was successful(" + activatedPurchaseList.size() + " purchases).", result);
        }

        return activatedPurchaseList;
    }
}
