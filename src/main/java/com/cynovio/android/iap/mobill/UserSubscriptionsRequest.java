/*
 * Builds the request for a user's subscriptions. Unlike the other request builders it takes no
 * store code, so neither the URL nor the body depends on a store.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class UserSubscriptionsRequest extends ApiRequest {
    private final URL url;
    private final String body;

    UserSubscriptionsRequest(
            @NonNull URL baseUrl,
            @NonNull String appKey,
            @NonNull UserSubscriptionsQuery query
    ) throws MalformedURLException, JSONException {
        super(appKey, query.getAccessToken());

        // The path becomes baseUrl/sdk/v2.1/payments/userSubscriptions, with each segment encoded
        // by appendPath.
        Uri md = Uri.parse(baseUrl.toString())
                .buildUpon()
                .appendPath("sdk").appendPath("v2.1").appendPath("payments").appendPath("userSubscriptions")
                .build();
        this.url = new URL(md.toString());
        this.body = buildBody(query);
    }

    @NonNull
    private static String buildBody(
            @NonNull UserSubscriptionsQuery query
    ) throws JSONException {
        JSONObject body = new JSONObject();
        // userChannel is fixed to GF as in the other requests; putOpt drops userKey or
        // includeExpired if either is null.
        body.putOpt("userChannel", "GF");
        body.putOpt("userKey", query.getUserKey());
        body.putOpt("includeExpired", query.isIncludeExpired());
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
