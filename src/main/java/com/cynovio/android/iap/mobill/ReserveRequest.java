/*
 * Builds the reservation request for one store. The URL path ends in reserve/storeCode, and the
 * body carries the user, price, product, location and payload fields from the ReserveQuery, plus
 * any extras. Both are fixed in the constructor.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ReserveRequest extends ApiRequest {
    private final URL url;
    private final String body;

    ReserveRequest(
            @NonNull URL baseUrl,
            @NonNull String appKey,
            @NonNull String storeCode,
            @NonNull ReserveQuery query
    ) throws MalformedURLException, JSONException {
        super(appKey, query.getAccessToken());

        Uri md = Uri.parse(baseUrl.toString())
                .buildUpon()
                .appendPath("sdk").appendPath("v2.1").appendPath("reserve").appendPath(storeCode)
                .build();
        this.url = new URL(md.toString());
        this.body = buildBody(query);
    }

    @NonNull
    private static String buildBody(@NonNull ReserveQuery query) throws JSONException {
        JSONObject body = new JSONObject();
        // putOpt leaves out any of these fields whose value is null.
        body.putOpt("userChannel", "GF");
        body.putOpt("userKey", query.getUserKey());
        body.putOpt("price", query.getPrice());
        body.putOpt("currency", query.getCurrency());
        body.putOpt("productId", query.getProductId());
        body.putOpt("location", query.getLocation());
        body.putOpt("developerPayload", query.getDeveloperPayload());

        // Extras are copied after the fixed fields using put, so an extra with the same key, such
        // as price, replaces the fixed value; with Android's org.json, a null value removes that
        // key.
        Map<String, String> extras = query.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                body.put(key, extras.get(key));
            }
        }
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
