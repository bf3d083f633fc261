/*
 * Builds the request that fetches consumable purchases. Like the active-purchase request, it fixes
 * the URL and JSON body in the constructor, here for the consumable2 path.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConsumablePurchaseRequest extends ApiRequest {
    private final URL url;
    private final String body;

    ConsumablePurchaseRequest(
            @NonNull URL baseUrl,
            @NonNull String appKey,
            @NonNull String storeCode,
            @NonNull ConsumableRequest query
    ) throws MalformedURLException, JSONException {
        super(appKey, query.getAccessToken());

        Uri md = Uri.parse(baseUrl.toString())
                .buildUpon()
                .appendPath("sdk").appendPath("v2.1").appendPath("payments").appendPath("consumable2")
                .build();
        this.url = new URL(md.toString());
        this.body = buildBody(storeCode, query);
    }

    @NonNull
    private static String buildBody(
            @NonNull String storeCode,
            @NonNull ConsumableRequest query
    ) throws JSONException {
        JSONObject body = new JSONObject();
        if (!query.isAllStores()) {
            // Unlike the active-purchase request, this body takes a JSON array named marketIds
            // holding just the one store code. The array is left out entirely when the query
            // covers all stores.
            body.putOpt("marketIds", new JSONArray(Collections.singletonList(storeCode)));
        }
        // userChannel is always GF; putOpt omits userKey when it is null.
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
