/*
 * Returns the account's subscription statuses from querySubscriptionStatuses after checkUserId,
 * passing the includeExpired flag given at construction. Unlike the purchase query tasks, it
 * reprocesses nothing. A non-empty list is logged with its statuses under
 * QUERY_SUBSCRIPTIONS_STATUS, and an empty list is returned without that log entry.
 */
package com.cynovio.android.iap.google.task;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.SubscriptionStatus;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.log.PurchaseLogInfo;

import java.util.List;

class SubscriptionStatusQueryTask extends BaseGoogleIapTask<List<SubscriptionStatus>> {
    /**
     * Fixed at construction. The factory fills it from its includePreviouslyAcknowledged argument.
     */
    private final boolean includeExpired;

    SubscriptionStatusQueryTask(GoogleBillingApi client, IapAccount account, boolean includeExpired) {
        super(client, "QUERY_SUBSCRIPTIONS_STATUS", account);

        this.includeExpired = includeExpired;
    }

    @Override
    public List<SubscriptionStatus> call() throws IapException {
        IapLogger.debug("GoogleIapTask", "Execute the subscriptions status query task.");

        checkUserId();

        List<SubscriptionStatus> subscriptionStatusList = querySubscriptionStatuses(includeExpired);

        IapLogger.debug("GoogleIapTask", "Subscriptions status query was successful: " + subscriptionStatusList);

        if (!subscriptionStatusList.isEmpty()) {
            final PurchaseLogInfo.Builder builder = PurchaseLogInfo.builder();
            builder.withSubscriptionStatuses(subscriptionStatusList);
            PurchaseLogInfo result = builder.build();
            logInfo("QUERY_SUBSCRIPTIONS_STATUS", "Subscriptions status query was successful(" + subscriptionStatusList.size() + " purchases).", result);
        }

        return subscriptionStatusList;
    }
}
