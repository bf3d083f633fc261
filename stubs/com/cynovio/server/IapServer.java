// Stand-in for the SDK maker's IAP ("Mobill") server (HTTP), on loopback. It keeps the products of a data
// file (iap-products.json) and, in memory, the reservations it issues, the purchases it verifies (reserved ones
// by payment sequence, with the reservation's non-standard fields as extras; others as subscriptions), their
// status and the purchase-state events it receives; it answers the product list, reserve, verify, status, events,
// activePurchaseList, consumable2 and userSubscriptions calls in the envelope
// {"header":{"isSuccessful","resultCode","resultMessage"},"result"}.
// Store signatures are checked the Play stand-in's way (PlayStore.sign). The SDK reaches it through
// com.cynovio.android.iap.mobill.ApiUrlOverride.
// Run alone: java ... com.cynovio.server.IapServer [port]
package com.cynovio.server;

import com.android.billingclient.api.PlayStore;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IapServer extends LoopbackHttpServer<IapServer> {
    /** The data file of products, relative to the project folder. */
    public static final String PRODUCTS_FILE = "stubs/com/cynovio/server/iap-products.json";
    private static final long SUBSCRIPTION_PERIOD_MILLIS = 30L * 24 * 60 * 60 * 1000;
    /** The standard fields of a reserve request; the others come back as the purchase record's extras. */
    private static final String[] RESERVE_FIELDS =
            {"userChannel", "userKey", "price", "currency", "productId", "location", "developerPayload"};

    private final JSONObject catalog;
    private final Map<String, JSONObject> reservations = new HashMap<>();
    private final List<JSONObject> purchases = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private long sequence = 1000;

    public IapServer(int port) throws IOException, JSONException {
        super(port, "/sdk/v2.1/");
        catalog = new JSONObject(new String(Files.readAllBytes(Paths.get(PRODUCTS_FILE)), StandardCharsets.UTF_8));
    }

    /** The next call to this endpoint (e.g. "verify/purchase", "payments/status") fails with this result code. */
    public synchronized void failNext(String endpoint, int resultCode) {
        failures.put(endpoint, resultCode);
    }

    /** The purchase-state events received, in order. */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    /** The purchases verified, in order. */
    public synchronized List<JSONObject> getPurchases() {
        return new ArrayList<>(purchases);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/sdk/v2.1/".length());
        JSONObject answer;
        try {
            synchronized (this) {
                String body = readBody(exchange.getRequestBody());
                JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                String accessToken = exchange.getRequestHeaders().getFirst("accessToken");
                answer = answer(path, exchange.getRequestURI().getQuery(), request, accessToken);
            }
        } catch (JSONException e) {
            answer = error(400, e.toString());
        }
        reply(exchange, 200, answer.toString());
    }

    private JSONObject answer(String path, String query, JSONObject request, String accessToken) throws JSONException {
        for (Map.Entry<String, Integer> failure : failures.entrySet()) {
            if (path.startsWith(failure.getKey())) {
                failures.remove(failure.getKey());
                return error(failure.getValue(), "Failure set for " + failure.getKey());
            }
        }
        String[] segments = path.split("/");
        switch (segments[0]) {
            case "products":
                return success(products("target=USE".equals(query)));
            case "reserve":
                return reserve(segments[1], request);
            case "verify":
                return verify("subscription".equals(segments[1]), segments[2], request, accessToken);
            case "payments":
                return payments(segments[1], request, accessToken);
            default:
                return error(404, "Unknown path: " + path);
        }
    }

    private JSONObject products(boolean usingOnly) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = catalog.getJSONArray("productList");
        for (int i = 0; i < all.length(); i++) {
            JSONObject product = all.getJSONObject(i);
            if (!usingOnly || "USE".equals(product.optString("usingStatus"))) {
                list.put(product);
            }
        }
        return new JSONObject(catalog.toString()).put("productList", list);
    }

    private JSONObject findProduct(String productId) throws JSONException {
        JSONArray all = catalog.getJSONArray("productList");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("productId").equals(productId)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject reserve(String storeCode, JSONObject request) throws JSONException {
        JSONObject product = findProduct(request.optString("productId"));
        if (product == null || !"USE".equals(product.optString("usingStatus"))) {
            return error(102, "Product is not on sale: " + request.optString("productId"));
        }
        if (request.optString("userKey").isEmpty()) {
            return error(103, "userKey is missing");
        }
        String paymentSeq = String.valueOf(++sequence);
        JSONObject extras = new JSONObject(request.toString());
        for (String field : RESERVE_FIELDS) {
            extras.remove(field);
        }
        reservations.put(paymentSeq, new JSONObject(request.toString()).put("extras", extras)
                .put("storeCode", storeCode).put("paymentSeq", paymentSeq).put("productType", product.getString("productType")));
        return success(new JSONObject().put("paymentSeq", paymentSeq)
                .put("productId", product.getString("productId")).put("productType", product.getString("productType")));
    }

    /**
     * A reserved purchase is verified against its reservation (the access token is its payment sequence); a
     * subscription against the catalog. A wrong signature or product gives 105; a store token already verified gives
     * 106, except that the user's own subscription verified again answers its record.
     */
    private JSONObject verify(boolean subscription, String storeCode, JSONObject request, String accessToken)
            throws JSONException {
        String purchaseData = request.optString("purchaseData");
        if (!PlayStore.sign(purchaseData).equals(request.optString("signature"))) {
            return error(105, "Invalid purchase signature");
        }
        JSONObject purchase = new JSONObject(purchaseData);
        String token = purchase.optString("purchaseToken");
        for (JSONObject known : purchases) {
            if (token.equals(known.optString("purchaseToken"))) {
                return subscription && known.getString("userId").equals(request.optString("userKey"))
                        ? success(known) : error(106, "Purchase already verified");
            }
        }
        JSONObject reservation = subscription ? null : reservations.get(String.valueOf(accessToken));
        if (!subscription && (reservation == null
                || !reservation.getString("productId").equals(purchase.optString("productId")))) {
            return error(105, "Purchase does not match a reservation");
        }
        JSONObject product = findProduct(purchase.optString("productId"));
        if (product == null) {
            return error(105, "Unknown product: " + purchase.optString("productId"));
        }
        String paymentSeq = subscription ? String.valueOf(++sequence) : accessToken;
        long purchaseTime = purchase.optLong("purchaseTime", System.currentTimeMillis());
        String type = product.getString("productType");
        JSONObject record = new JSONObject()
                .put("storeCode", storeCode)
                .put("paymentId", purchase.optString("orderId"))
                .put("originalPaymentId", purchase.optString("orderId"))
                .put("paymentSeq", paymentSeq)
                .put("accessToken", paymentSeq)
                .put("productId", product.getString("productId"))
                .put("productSeq", product.getString("productSeq"))
                .put("productType", type)
                .put("userId", subscription ? request.optString("userKey") : reservation.getString("userKey"))
                .put("price", subscription ? request.optDouble("price") : reservation.optDouble("price"))
                .put("currency", subscription ? request.optString("currency") : reservation.optString("currency"))
                .put("purchaseType", "NORMAL")
                .put("purchaseTime", purchaseTime)
                .put("expiryTime", type.endsWith("AUTO_RENEWABLE") ? purchaseTime + SUBSCRIPTION_PERIOD_MILLIS : 0)
                .putOpt("developerPayload", reservation != null ? reservation.opt("developerPayload") : null)
                .putOpt("extras", reservation != null ? reservation.opt("extras") : null)
                .put("purchaseStatus", "PURCHASED")
                .put("status", "VERIFIED")
                .put("purchaseToken", token);
        purchases.add(record);
        return success(record);
    }

    private JSONObject payments(String call, JSONObject request, String accessToken) throws JSONException {
        switch (call) {
            case "status":
                for (JSONObject purchase : purchases) {
                    if (purchase.getString("accessToken").equals(accessToken)) {
                        if (purchase.getString("status").equals(request.optString("status"))) {
                            return error(104, "Status already changed");
                        }
                        purchase.put("status", request.optString("status"));
                        return success(null);
                    }
                }
                return error(107, "No purchase for the access token");
            case "events":
                events.add(request);
                return success(null);
            case "activePurchaseList":
                return success(list(request, request.has("marketId") ? request.getString("marketId") : null, true, false));
            case "consumable2":
                JSONArray markets = request.optJSONArray("marketIds");
                return success(list(request, markets != null ? markets.getString(0) : null, false, false));
            case "userSubscriptions":
                return success(list(request, null, true, request.optBoolean("includeExpired")));
            default:
                return error(404, "Unknown call: " + call);
        }
    }

    /** The user's subscriptions (unexpired unless asked) or consumables, of one store or of all. */
    private JSONArray list(JSONObject request, String storeCode, boolean subscriptions, boolean includeExpired)
            throws JSONException {
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject purchase : purchases) {
            boolean subscription = purchase.getString("productType").endsWith("AUTO_RENEWABLE");
            boolean expired = subscription && purchase.getLong("expiryTime") < now;
            if (purchase.getString("userId").equals(request.optString("userKey"))
                    && (storeCode == null || storeCode.equals(purchase.getString("storeCode")))
                    && subscription == subscriptions
                    && (subscription || "CONSUMABLE".equals(purchase.getString("productType")))
                    && (includeExpired || !expired)) {
                list.put(new JSONObject(purchase.toString()).put("purchaseStatus", expired ? "EXPIRED" : "PURCHASED"));
            }
        }
        return list;
    }

    private static JSONObject header(boolean successful, int code, String message) throws JSONException {
        return new JSONObject().put("isSuccessful", successful).put("resultCode", code).put("resultMessage", message);
    }

    private static JSONObject success(Object result) throws JSONException {
        return new JSONObject().put("header", header(true, 0, "SUCCESS")).putOpt("result", result);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("header", header(false, code, message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException, JSONException {
        IapServer server = new IapServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("IAP server stand-in at " + server.getBaseUrl());
    }
}
