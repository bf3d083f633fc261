/*
 * Builds the request that lists a user's active purchases. The URL and JSON body are computed once
 * in the constructor from the base URL, store code and ActivePurchaseQuery, and the getters return
 * them unchanged.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ActivePurchaseListRequest extends ApiRequest {
    private final URL url;
    private final String body;

    ActivePurchaseListRequest(
            @NonNull URL baseUrl,
            @NonNull String appKey,
            @NonNull String storeCode,
            @NonNull ActivePurchaseQuery query
    ) throws MalformedURLException, JSONException {
        super(appKey, query.getAccessToken());

        // Appends sdk/v2.1/payments/activePurchaseList to the base path; appendPath encodes each
        // segment on its own.
        Uri md = Uri.parse(baseUrl.toString())
                .buildUpon()
                .appendPath("sdk").appendPath("v2.1").appendPath("payments").appendPath("activePurchaseList")
                .build();
        this.url = new URL(md.toString());
        this.body = buildBody(storeCode, query);
    }

    @NonNull
    private static String buildBody(
            @NonNull String storeCode,
            @NonNull ActivePurchaseQuery query
    ) throws JSONException {
        JSONObject body = new JSONObject();
        // When the query covers all stores, marketId is left out so the store code does not narrow
        // the list.
        if (!query.isAllStores()) {
            body.putOpt("marketId", storeCode);
        }
        // userChannel is the constant GF; putOpt omits userKey when it is null.
        body.putOpt("userChannel", "GF");
        body.putOpt("userKey", query.getUserKey());
        return body.toString();
    }

    @NonNull
    @Override
    public String getBody() {
        return body;
    }

    @Override
    public URL getUrl() {
        return url;
    }
}
