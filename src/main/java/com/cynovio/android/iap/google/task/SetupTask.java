/*
 * Starts billing setup for the account. call() initializes the internal log first, then calls
 * startBillingSetup with the stored listener and returns null. No user id check runs first.
 */
package com.cynovio.android.iap.google.task;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.util.InternalLog;

class SetupTask extends BaseGoogleIapTask<Void> {
    private final IapService.SetupListener setupListener;

    SetupTask(GoogleBillingApi client, IapAccount account, IapService.SetupListener setupListener) {
        super(client, "SETUP", account);
        this.setupListener = setupListener;
    }

    @Override
    public Void call() throws IapException {
        InternalLog.initialize();

        startBillingSetup(setupListener);

        return null;
    }
}
