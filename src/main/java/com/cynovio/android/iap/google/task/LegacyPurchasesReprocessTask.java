/*
 * Replays the purchases stored in the on-device legacy purchase database through processPurchase
 * and removes the records that need no further replay. call() reads every record and processes
 * each one with no prepared transaction. It wraps each success or failure in an IapResult and
 * deletes the record on success or on result code 8. The results come back in record order, one
 * per record. A null record list is treated like an empty one and yields an empty result.
 */
package com.cynovio.android.iap.google.task;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.legacy.LegacyPurchaseDatabase;

import java.util.ArrayList;
import java.util.List;

class LegacyPurchasesReprocessTask extends BasePurchaseTask<List<IapResult>> {
    /**
     * Taken from the client at construction and used to open the legacy database on each call.
     */
    private final Context applicationContext;

    /**
     * The step name comes from the caller and is passed to the base constructor in the position
     * where other tasks pass a fixed action name.
     */
    LegacyPurchasesReprocessTask(GoogleBillingApi client, String step, IapAccount account) {
        super(client, step, account);
        this.applicationContext = client.getContext();
    }

    @Override
    public List<IapResult> call() throws IapException {
        IapLogger.debug("GoogleIapTask", "Execute the legacy purchases reprocessing task.");

        // A new database handle is opened on every call.
        final LegacyPurchaseDatabase legacyDb = new LegacyPurchaseDatabase(applicationContext);

        final List<LegacyPurchaseDatabase.Record> legacyPurchases = legacyDb.getPurchases();
        IapLogger.debug("GoogleIapTask", ((legacyPurchases != null) ? legacyPurchases.size() : 0) + " legacy purchases exist.");

        final List<IapResult> results = new ArrayList<>();
        if (legacyPurchases != null) {
            if (!legacyPurchases.isEmpty()) {
                logMessage("REPROCESS_LEGACY_PURCHASES", "Reprocess legacy purchases(" + legacyPurchases.size() + " purchases).");
            }

            for (LegacyPurchaseDatabase.Record legacyPurchase : legacyPurchases) {
                IapResult iapResult;

                final Purchase purchase = legacyPurchase.getPurchase();
                IapLogger.debug("GoogleIapTask", "Legacy purchase: " + purchase);

                // Each failure is caught and recorded, so one bad record does not stop the
                // remaining ones.
                try {
                    // 레거시 구매 내역을 처리
                    IapPurchaseResult purchaseResult = processPurchase(purchase, null);
                    iapResult = new IapResult(IapResult.success(), purchaseResult);
                } catch (IapException e) {
                    IapLogger.error("GoogleIapTask", "Failed to reprocess legacy purchase: " + e);
                    iapResult = new IapResult(e);
                }

                // The record is deleted when processing succeeds or the result code is 8. Any other
                // failure keeps the record, so it is processed again on the next run.
                if (iapResult.isSuccess()
                        || iapResult.getCode() == 8) {
                    // DB 레코드 삭제
                    final String recordId = legacyPurchase.getId();
                    IapLogger.debug("GoogleIapTask", "Delete the legacy purchase(" + recordId + ") in the database.");

                    logMessage("REPROCESS_LEGACY_PURCHASES", "Delete the legacy purchase(" + recordId + ") in the database.");
                    legacyDb.delete(recordId);
                }

                // Every record adds exactly one result, whether it was deleted or kept.
                results.add(iapResult);
            }
        }

        IapLogger.debug("GoogleIapTask", "Legacy purchases reprocessing task finished: " + results);
        return results;
    }
}
