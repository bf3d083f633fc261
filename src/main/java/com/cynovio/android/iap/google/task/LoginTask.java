/*
 * On login, reprocesses the account's "inapp" and "subs" store purchases, legacy records included,
 * and returns nothing. The results are discarded, and no user id check runs first.
 */
package com.cynovio.android.iap.google.task;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;

class LoginTask extends ReprocessPurchasesTask<Void> {
    LoginTask(GoogleBillingApi client, IapAccount account) {
        super(client, "LOGIN", account);
    }

    @Override
    public Void call() throws IapException {
        IapLogger.debug("GoogleIapTask", "Execute the login task.");

        reprocessAllPurchases();

        return null;
    }
}
