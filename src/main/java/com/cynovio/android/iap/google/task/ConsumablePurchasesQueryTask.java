/*
 * Returns the account's consumable purchase results after reprocessing its store purchases of type
 * "inapp", a pass that also replays legacy records. call() checks the user, reprocesses, queries
 * consumable purchases with the stored flag, and logs a non-empty result together with its
 * details.
 */
package com.cynovio.android.iap.google.task;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.log.PurchaseLogInfo;

import java.util.List;

class ConsumablePurchasesQueryTask extends ReprocessPurchasesTask<List<IapPurchaseResult>> {
    /**
     * Set from the constructor's includeCachedProduct argument and passed to
     * queryConsumablePurchases.
     */
    private final boolean includeHidden;

    ConsumablePurchasesQueryTask(GoogleBillingApi client,
                                 IapAccount account,
                                 boolean includeCachedProduct) {
        super(client, "QUERY_CONSUMABLE_PURCHASES", account);
        this.includeHidden = includeCachedProduct;
    }

    @Override
    public List<IapPurchaseResult> call() throws IapException {
        IapLogger.debug("GoogleIapTask", "Execute the consumable purchases query task.");

        // The user check and the reprocessing both run before the consumable query. Per-purchase
        // failures are absorbed inside reprocessPurchasesOfType, so only an IapException that
        // escapes it ends call() before the query.
        checkUserId();

        // 인앱 구매 내역을 재처리
        reprocessPurchasesOfType("inapp");

        // 소비성 상품 구매 내역 조회
        List<IapPurchaseResult> purchaseResultList = queryConsumablePurchases(includeHidden);

        IapLogger.debug("GoogleIapTask", "Consumable purchases query was successful: " + purchaseResultList);

        if (!purchaseResultList.isEmpty()) {
            final PurchaseLogInfo.Builder builder = PurchaseLogInfo.builder();
            builder.withPurchaseResults(purchaseResultList);
            PurchaseLogInfo result = builder.build();
            logInfo("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was successful(" + purchaseResultList.size() + " purchases).", result);
        }

        return purchaseResultList;
    }
}
