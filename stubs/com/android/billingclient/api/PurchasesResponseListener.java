// Stand-in for Google Play Billing Library 6.x (com.android.billingclient.api): a billing callback.
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
