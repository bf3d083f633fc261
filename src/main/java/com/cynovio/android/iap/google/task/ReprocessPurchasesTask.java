/*
 * Reprocesses every store purchase of a type through processPurchase and turns each outcome into
 * an IapResult, so one failure does not stop the batch. reprocessAllPurchases runs the "inapp"
 * type and then "subs". The "inapp" pass also runs the legacy purchase task and appends that
 * task's results.
 */
package com.cynovio.android.iap.google.task;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;

import java.util.ArrayList;
import java.util.List;

abstract class ReprocessPurchasesTask<T> extends BasePurchaseTask<T> {
    ReprocessPurchasesTask(GoogleBillingApi client, String step, IapAccount account) {
        super(client, step, account);
    }

    /**
     * An IapException escaping one type's pass drops that pass's results, and the next type still
     * runs.
     */
    List<IapResult> reprocessAllPurchases() {
        final List<IapResult> results = new ArrayList<>();

        // 인앱결제 및 정기결제 구매 내역 재처리
        String[] productTypes = new String[]{"inapp", "subs"};
        for (String productType : productTypes) {
            try {
                results.addAll(reprocessPurchasesOfType(productType));
            } catch (IapException e) {
                // Ignored
            }
        }

        return results;
    }

    /**
     * Throws only when an IapException escapes outside the per-purchase and legacy handlers, such
     * as from the store query. Per-purchase failures become failed IapResults in purchase order.
     */
    List<IapResult> reprocessPurchasesOfType(String productType) throws IapException {
        final List<Purchase> purchaseList = queryPurchases(productType);
        if (!purchaseList.isEmpty()) {
            logMessage("REPROCESS_PURCHASES", "Reprocess purchases(productType: " + productType + ", " + purchaseList.size() + " purchases).");
        }

        final List<IapResult> results = new ArrayList<>();

        for (Purchase purchase : purchaseList) {
            IapResult iapResult;
            IapLogger.debug("GoogleIapTask", "Purchase: " + purchase);

            try {
                // 구매 건을 처리
                logReprocessStarted(purchase);
                IapPurchaseResult purchaseResult = processPurchase(purchase, null);
                iapResult = new IapResult(IapResult.success(), purchaseResult);
                // Runs only on success, so a failed purchase has a start log entry but no end
                // entry.
                logReprocessEnded(purchase);
            } catch (IapException e) {
                IapLogger.error("GoogleIapTask", "Failed to reprocess purchase: " + e);
                iapResult = new IapResult(e);
            }

            results.add(iapResult);
        }

        // 인앱 상품은 레거시 구매 내역도 재처리
        if ("inapp".equals(productType)) {
            try {
                // The legacy task's results follow those of the store purchases. If the whole
                // legacy task fails, one failed IapResult is added in their place.
                List<IapResult> legacyResults = (List<IapResult>) createLegacyReprocessor().createLegacyPurchasesTask().call();
                results.addAll(legacyResults);
            } catch (IapException e) {
                IapLogger.error("GoogleIapTask", "Failed to reprocess purchase: " + e);
                results.add(new IapResult(e));
            }
        }

        return results;
    }
}
