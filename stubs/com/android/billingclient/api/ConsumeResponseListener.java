// Stand-in for Google Play Billing Library 6.x (com.android.billingclient.api): a billing callback.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
