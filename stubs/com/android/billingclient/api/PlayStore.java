// Stand-in for the Google Play store behind the billing library: its products and the user's purchases,
// in memory, as a test or example puts them in. Flows are unpaid (USER_CANCELED) unless payNextFlow is called.
package com.android.billingclient.api;

import android.content.Context;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public final class PlayStore {
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static String nextOrderId;
    private static String nextPurchaseToken;
    private static int setupResponseCode;

    private PlayStore() {
    }

    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        nextOrderId = null;
        nextPurchaseToken = null;
        setupResponseCode = BillingClient.BillingResponseCode.OK;
    }

    /**
     * Lists a product: the store's JSON with productId, type ("inapp"/"subs"), price, price_amount_micros,
     * price_currency_code, title and description.
     */
    public static synchronized void addProduct(String skuDetailsJson) throws JSONException {
        products.add(new SkuDetails(skuDetailsJson));
    }

    /**
     * Puts in a purchase the user already owns (for instance one left unfinished), signed by the store.
     */
    public static synchronized Purchase addPurchase(String purchaseJson) throws JSONException {
        Purchase purchase = new Purchase(purchaseJson, sign(purchaseJson));
        purchases.add(purchase);
        return purchase;
    }

    /**
     * The next purchase flow is paid: it ends OK with a purchase of this order and token.
     */
    public static synchronized void payNextFlow(String orderId, String purchaseToken) {
        nextOrderId = orderId;
        nextPurchaseToken = purchaseToken;
    }

    /**
     * The answer to the next connections, e.g. BILLING_UNAVAILABLE.
     */
    public static synchronized void setSetupResponseCode(int responseCode) {
        setupResponseCode = responseCode;
    }

    public static synchronized List<Purchase> getPurchases() {
        return new ArrayList<>(purchases);
    }

    /**
     * The store's signature of a purchase JSON: Base64 of its SHA-256 digest.
     */
    public static String sign(String purchaseJson) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseJson.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized BillingResult connect() {
        return BillingResult.of(setupResponseCode, setupResponseCode == 0 ? "" : "Billing setup failed.");
    }

    static synchronized List<SkuDetails> skuDetails(String type, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (details.getType().equals(type) && skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized List<Purchase> purchases(String type) {
        if (type == null) {
            return Collections.emptyList();
        }
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (type.equals(purchase.json().optString("type", BillingClient.ProductType.INAPP))) {
                found.add(purchase);
            }
        }
        return found;
    }

    /**
     * The purchases of a paid flow, or null when the user cancels (no payment was set).
     */
    static synchronized List<Purchase> purchase(Context context, BillingFlowParams params) {
        if (nextPurchaseToken == null) {
            return null;
        }
        try {
            String json = new JSONObject()
                    .put("orderId", nextOrderId)
                    .put("packageName", context.getPackageName())
                    .put("productId", params.skuDetails.getSku())
                    .put("type", params.skuDetails.getType())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", nextPurchaseToken)
                    .putOpt("obfuscatedAccountId", params.obfuscatedAccountId)
                    .putOpt("obfuscatedProfileId", params.obfuscatedProfileId)
                    .put("acknowledged", false)
                    .put("quantity", 1)
                    .toString();
            nextOrderId = null;
            nextPurchaseToken = null;
            return Collections.singletonList(addPurchase(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized boolean owns(String productId) {
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private static int indexOf(String purchaseToken) {
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                return i;
            }
        }
        return -1;
    }

    static synchronized BillingResult acknowledge(String purchaseToken) {
        int index = indexOf(purchaseToken);
        if (index < 0) {
            return BillingResult.of(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        }
        try {
            String json = purchases.get(index).json().put("acknowledged", true).toString();
            purchases.set(index, new Purchase(json, sign(json)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return BillingResult.of(BillingClient.BillingResponseCode.OK, "");
    }

    static synchronized BillingResult consume(String purchaseToken) {
        int index = indexOf(purchaseToken);
        if (index < 0) {
            return BillingResult.of(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        }
        purchases.remove(index);
        return BillingResult.of(BillingClient.BillingResponseCode.OK, "");
    }
}
