/*
 * Adds single-purchase reprocessing for tasks that must settle an earlier purchase of one product
 * before going on. reprocessPurchase queries the store purchases of one type and runs
 * processPurchase on the first one whose product id matches. It wraps that call in start and end
 * log entries and returns its result.
 */
package com.cynovio.android.iap.google.task;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;

import java.util.List;

abstract class ReprocessPurchaseTask<T> extends BasePurchaseTask<T> {
    ReprocessPurchaseTask(GoogleBillingApi client, String action, IapAccount account) {
        super(client, action, account);
    }

    /**
     * Returns null when no purchase of that type has the product id, and only the first match is
     * processed. productId must be non-null. An IapException from processPurchase propagates and
     * skips logReprocessEnded.
     */
    IapPurchaseResult reprocessPurchase(String productType, String productId) throws IapException {
        List<Purchase> purchaseList = queryPurchases(productType);
        for (Purchase purchase : purchaseList) {
            if (productId.equals(findProductId(purchase))) {
                logMessage("REPROCESS_PURCHASE", "Reprocess purchases(productType: " + productType + ").");
                logReprocessStarted(purchase);
                IapPurchaseResult purchaseResult = processPurchase(purchase, null);
                logReprocessEnded(purchase);
                return purchaseResult;
            }
        }
        return null;
    }
}
