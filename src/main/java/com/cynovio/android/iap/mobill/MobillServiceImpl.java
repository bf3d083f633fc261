/*
 * Implements each Mobill operation as one HTTP round trip. A request object is built from the base
 * URL, app key and query, and execute sends it through HttpClient and unwraps the envelope.
 * executeForObject or executeForArray then checks the result's shape before it is wrapped in
 * MobillPurchase, ActivePurchaseResult or the product types. Every failure surfaces as
 * MobillException: network errors as the network error, malformed responses or requests as unknown
 * errors tagged INVALID_RESPONSE or INVALID_REQUEST, and server rejections with the server's own
 * code. The overseas and log flags are plain fields read on every call, so changing them affects
 * later requests.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.BaseHttpResponse;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client of the Mobill API. Every answer is the envelope
 * {"header":{"isSuccessful","resultCode","resultMessage"},"result":...}; a header that is not
 * successful becomes a MobillException with the server's result code and message.
 */
class MobillServiceImpl implements MobillService {
    private static final String TAG = "MobillService";

    private final String appKey;
    private final String storeCode;
    private final String packageName;
    private final ServiceZone serviceZone;
    /**
     * Read by baseUrl on every request rather than fixed at construction.
     */
    private boolean overseas;
    private boolean logEnabled;

    MobillServiceImpl(String appKey, String storeCode, String packageName, ServiceZone serviceZone) {
        this.appKey = appKey;
        this.storeCode = storeCode;
        this.packageName = packageName;
        this.serviceZone = serviceZone;
    }

    @NonNull
    private URL baseUrl() throws MobillException {
        try {
            // A MalformedURLException from resolving the zone becomes an INVALID_URL error.
            return ServerUrls.resolve(serviceZone, overseas);
        } catch (MalformedURLException e) {
            throw MobillExceptions.create("INVALID_URL", e);
        }
    }

    /**
     * Sends the request and returns the envelope's result: a JSONObject, a JSONArray or null.
     */
    @Nullable
    private Object execute(@NonNull HttpRequest request) throws MobillException {
        if (logEnabled) {
            // The package name appears only in this request log line.
            MobillLogger.log(TAG, "Request(" + packageName + "): " + request);
        }
        BaseHttpResponse response;
        try {
            response = HttpClient.execute(request, BaseHttpResponse.class);
        } catch (IOException e) {
            // Every IOException maps to the same network error, and the original exception is not
            // attached.
            throw MobillExceptions.networkError;
        }
        if (logEnabled) {
            MobillLogger.log(TAG, "Response: " + response.getCode() + " " + response.getBody());
        }
        try {
            // A response without a body is reported as HTTP_ plus the status code, for example
            // HTTP_500. That MobillException passes through the JSONException catch below
            // untouched.
            if (response.getBody() == null) {
                throw MobillExceptions.create("HTTP_" + response.getCode(), null);
            }
            JSONObject envelope = new JSONObject(response.getBody());
            JSONObject header = envelope.getJSONObject("header");
            // A missing header, a non-boolean isSuccessful or, on failure, a non-integer
            // resultCode throws JSONException. That exception becomes INVALID_RESPONSE instead of
            // the server's code.
            if (!header.getBoolean("isSuccessful")) {
                throw new MobillException(new MobillErrorCode(
                        header.getInt("resultCode"), header.optString("resultMessage"), null));
            }
            // isNull is true for a missing result too, so both cases return null; otherwise the
            // raw JSONObject, JSONArray or scalar is handed back.
            return envelope.isNull("result") ? null : envelope.get("result");
        } catch (JSONException e) {
            throw MobillExceptions.createWithCause("INVALID_RESPONSE", e);
        }
    }

    @NonNull
    private JSONObject executeForObject(@NonNull HttpRequest request) throws MobillException {
        Object result = execute(request);
        // A null result, an array or a scalar all fail the instanceof test and become
        // INVALID_RESPONSE.
        if (result instanceof JSONObject) {
            return (JSONObject) result;
        }
        throw MobillExceptions.create("INVALID_RESPONSE", null);
    }

    @NonNull
    private JSONArray executeForArray(@NonNull HttpRequest request) throws MobillException {
        Object result = execute(request);
        // A null result counts as an invalid response here as well, so an endpoint that answers
        // with no result cannot yield an empty list.
        if (result instanceof JSONArray) {
            return (JSONArray) result;
        }
        throw MobillExceptions.create("INVALID_RESPONSE", null);
    }

    @NonNull
    private List<MobillPurchase> toPurchases(@NonNull JSONArray items) throws MobillException {
        List<MobillPurchase> purchases = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            // One non-object element fails the whole list; an empty array gives an empty list.
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                throw MobillExceptions.create("INVALID_RESPONSE", null);
            }
            purchases.add(new MobillPurchase(item));
        }
        return purchases;
    }

    /**
     * Overseas users are served by the alternate base URL.
     */
    @Override
    public void setOverseas(boolean overseas) {
        this.overseas = overseas;
    }

    @Nullable
    @Override
    public String getAppKey() {
        return appKey;
    }

    @Nullable
    @Override
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    @Override
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @Override
    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    @NonNull
    @Override
    public List<MobillProductDetails> getProductDetails(@NonNull ProductDetailsQuery query) throws MobillException {
        try {
            // Unlike the other operations, URL and parse failures here are tagged
            // INVALID_RESPONSE.
            JSONObject result = executeForObject(new ProductDetailsRequest(baseUrl(), appKey, storeCode, query));
            return new ProductDetailsResult(result).getProducts();
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.createWithCause("INVALID_RESPONSE", e);
        }
    }

    @NonNull
    @Override
    public ActivePurchaseResult reserve(@NonNull ReserveQuery reserveQuery) throws MobillException {
        try {
            return new ActivePurchaseResult(executeForObject(new ReserveRequest(baseUrl(), appKey, storeCode, reserveQuery)));
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.createWithCause("INVALID_REQUEST", e);
        }
    }

    @NonNull
    @Override
    public MobillPurchase purchase(@NonNull MobillPurchaseRequest purchaseRequest) throws MobillException {
        try {
            // Posts to sdk/v2.1/verify/purchase/<storeCode>, with the request's access token sent
            // as a header.
            return new MobillPurchase(executeForObject(new JsonRequest(baseUrl(), appKey,
                    purchaseRequest.getAccessToken(), purchaseRequest.toJson(), "verify", "purchase", storeCode)));
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.createWithCause("INVALID_REQUEST", e);
        }
    }

    @NonNull
    @Override
    public MobillPurchase subscribe(@NonNull MobillSubscriptionRequest subscriptionRequest) throws MobillException {
        try {
            // Same shape as purchase but under verify/subscription; only MalformedURLException is
            // caught here.
            return new MobillPurchase(executeForObject(new JsonRequest(baseUrl(), appKey,
                    subscriptionRequest.getAccessToken(), subscriptionRequest.toJson(), "verify", "subscription", storeCode)));
        } catch (MalformedURLException e) {
            throw MobillExceptions.createWithCause("INVALID_REQUEST", e);
        }
    }

    @Override
    public void notifyPurchaseStatus(@NonNull PurchaseStatus purchaseStatus) throws MobillException {
        try {
            // The body holds the status, plus extras as a JSON object only when extras are set.
            // The call's result is ignored, so returning normally means the server's header
            // reported success.
            JSONObject body = new JSONObject().put("status", purchaseStatus.getStatus());
            if (purchaseStatus.getExtras() != null) {
                body.put("extras", new JSONObject(purchaseStatus.getExtras()));
            }
            execute(new JsonRequest(baseUrl(), appKey, purchaseStatus.getAccessToken(), body, "payments", "status"));
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.createWithCause("INVALID_REQUEST", e);
        }
    }

    @Override
    public void requestPurchaseStatus(@NonNull PurchaseStatusQuery activePurchaseQuery) throws MobillException {
        try {
            // Sent without an access token, to payments/events.
            execute(new JsonRequest(baseUrl(), appKey, null, activePurchaseQuery.toJson(), "payments", "events"));
        } catch (MalformedURLException e) {
            throw MobillExceptions.createWithCause("INVALID_REQUEST", e);
        }
    }

    @NonNull
    @Override
    public List<MobillPurchase> listActivePurchases(@NonNull ActivePurchaseQuery activePurchaseQuery) throws MobillException {
        try {
            // Both list calls expect an array result and wrap each element as a MobillPurchase.
            return toPurchases(executeForArray(new ActivePurchaseListRequest(baseUrl(), appKey, storeCode, activePurchaseQuery)));
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.createWithCause("INVALID_REQUEST", e);
        }
    }

    @NonNull
    @Override
    public List<MobillPurchase> consumePurchases(@NonNull ConsumableRequest consumableRequest) throws MobillException {
        try {
            return toPurchases(executeForArray(new ConsumablePurchaseRequest(baseUrl(), appKey, storeCode, consumableRequest)));
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.createWithCause("INVALID_REQUEST", e);
        }
    }

    @NonNull
    @Override
    public List<MobillPurchaseData> getUserSubscriptions(@NonNull UserSubscriptionsQuery userSubscriptionsQuery) throws MobillException {
        try {
            JSONArray items = executeForArray(new UserSubscriptionsRequest(baseUrl(), appKey, userSubscriptionsQuery));
            List<MobillPurchaseData> subscriptions = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                // getJSONObject throws JSONException on a non-object element, which is tagged
                // INVALID_REQUEST here, whereas toPurchases reports the same case as
                // INVALID_RESPONSE.
                subscriptions.add(new MobillPurchaseData(items.getJSONObject(i)));
            }
            return subscriptions;
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.createWithCause("INVALID_REQUEST", e);
        }
    }
}
