/*
 * Handles one batch of purchase updates from the billing client and turns it into a list of
 * IapResult values. call() checks the billing result first. On failure it records an outcome for
 * each reserved transaction in the batch and returns one result that carries the failure. On a
 * null purchase list it returns one NULL_PURCHASES_ERROR result. Otherwise each purchase is logged
 * by its state, passed with its transaction to the base task's processPurchase, and kept only when
 * the processed purchase belongs to the current user.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapErrors;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapStatus;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing result and purchase list are fixed at construction, so each call() works over that
 * one batch.
 */
class UpdatePurchasesTask extends BasePurchaseTask<List<IapResult>> {
    /**
     * May be null: the log message then counts zero purchases, and a successful billing result
     * with no list becomes an error result.
     */
    private final List<GoogleBillingApi.UpdatedPurchase> purchases;
    private final IapResult billingResult;

    UpdatePurchasesTask(GoogleBillingApi iapClient, IapAccount purchaseInfo, IapResult result, List<GoogleBillingApi.UpdatedPurchase> purchases) {
        super(iapClient, "UPDATE_PURCHASES", purchaseInfo);
        this.billingResult = result;
        this.purchases = purchases;
    }

    /**
     * Used for USER_CANCELED failures. It records a cancellation by payment sequence for each
     * entry whose transaction is a ReservedTransaction. Entries with other or null transactions
     * fail the instanceof test and are skipped, and a null list does nothing.
     */
    private void consumeReservedPurchases(List<GoogleBillingApi.UpdatedPurchase> updatedPurchases) {
        if (updatedPurchases == null) {
            return;
        }

        for (GoogleBillingApi.UpdatedPurchase updatedPurchase : updatedPurchases) {
            Transaction transaction = updatedPurchase.getTransaction();
            if (transaction instanceof ReservedTransaction) {
                logPurchasedCanceledById(((ReservedTransaction) transaction).getPaymentSeq());
            }
        }
    }

    /**
     * Same walk as consumeReservedPurchases, but it records each reserved transaction as failed;
     * it is used for every failure code other than USER_CANCELED.
     */
    private void acknowledgeReservedPurchases(List<GoogleBillingApi.UpdatedPurchase> updatedPurchases) {
        if (updatedPurchases == null) {
            return;
        }

        for (GoogleBillingApi.UpdatedPurchase updatedPurchase : updatedPurchases) {
            Transaction transaction = updatedPurchase.getTransaction();
            if (transaction instanceof ReservedTransaction) {
                logPurchasedFailedById(((ReservedTransaction) transaction).getPaymentSeq());
            }
        }
    }

    @NonNull
    @Override
    public List<IapResult> call() throws IapException {
        IapLogger.debug("GoogleIapTask", "Execute the purchases updating task.\n" +
                "resultCode: " + billingResult.getCode() + "\n" +
                "resultMessage: " + billingResult.getMessage() + "\n" +
                "updatedPurchases: " + purchases);

        // Summary used by both the success and error logs; for example, a list of 3 entries ends
        // the text with ", 3 purchases).", and a null list counts as 0.
        String message = "Update purchase(code: " + billingResult.getCode()
                + ", message: " + billingResult.getMessage() + ", "
                + (purchases != null ? purchases.size() : 0) + " purchases).";

        List<IapResult> results = new ArrayList<>();
        // A failed billing result short-circuits: no purchase is processed, and the returned list
        // holds exactly one entry built from that billing result.
        if (billingResult.isFailure()) {
            logErrorMessage("UPDATE_PURCHASES", message, IapErrors.fromBillingResult(billingResult));

            // The cancel code separates a user backing out from other errors, and that decides how
            // reserved transactions are recorded.
            if (billingResult.getCode() == BillingResponseCode.USER_CANCELED) {
                consumeReservedPurchases(purchases);
            } else {
                acknowledgeReservedPurchases(purchases);
            }

            results.add(new IapResult(billingResult));
            return results;
        }

        // Only reached on a successful billing result; a success without a list is reported as a
        // single NULL_PURCHASES_ERROR result.
        if (purchases == null) {
            logErrorMessage("UPDATE_PURCHASES", message, IapErrors.NULL_PURCHASES_ERROR);
            results.add(new IapResult(IapErrors.NULL_PURCHASES_ERROR));
            return results;
        }

        logMessage("UPDATE_PURCHASES", message);

        for (GoogleBillingApi.UpdatedPurchase updatedPurchase : purchases) {
            IapLogger.debug("GoogleIapTask", "Updated purchase: " + updatedPurchase);

            Purchase purchase = updatedPurchase.getPurchase();
            // An entry without a Purchase has nothing to log or process, so it adds nothing to the
            // results.
            if (purchase == null) {
                continue;
            }

            // State logging runs before processing, so a purchase is logged as succeeded, pending
            // or failed even if processPurchase later throws.
            if (PurchaseUtils.States.isPurchased(purchase)) {
                logPurchasedSucceeded(purchase);
            } else if (PurchaseUtils.States.isPending(purchase)) {
                logPurchasedPending(purchase);
            } else {
                logPurchasedFailed(purchase);
            }

            Transaction transaction = updatedPurchase.getTransaction();
            try {
                IapPurchaseResult result = processPurchase(purchase, transaction);

                // Ignore the purchase processed from another sdk user id
                if (!result.getUserId().equals(requireUserId())) {
                    continue;
                }

                results.add(new IapResult(IapStatus.SUCCESS, result));
            } catch (IapException error) {
                IapLogger.error("GoogleIapTask", "Failed to purchase: " + error);
                // A failure for an entry without a transaction is only logged and left out of the
                // results. With a transaction, the error becomes an IapResult, so the list may mix
                // successes and errors, or be empty.
                if (transaction != null) {
                    results.add(new IapResult(error));
                }
            }
        }

        IapLogger.debug("GoogleIapTask", "Purchases updating task finished: " + results);
        return results;
    }

}
