/*
 * Builds the URL once at construction from the base URL, the fixed sdk/v2.1 prefix and the given
 * path segments, and keeps the body as serialized JSON. Because the body is never null,
 * ApiRequest's getMethod makes every such request a POST.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * A POST of a JSON body to a path under the base URL, for the verify, status and event calls.
 */
class JsonRequest extends ApiRequest {
    private final URL url;
    private final String body;

    JsonRequest(
            @NonNull URL baseUrl,
            @NonNull String appKey,
            @Nullable String accessToken,
            @NonNull JSONObject body,
            @NonNull String... path
    ) throws MalformedURLException {
        super(appKey, accessToken);

        // For example, a base of <base> with the path payments, status gives
        // <base>/sdk/v2.1/payments/status.
        Uri.Builder builder = Uri.parse(baseUrl.toString()).buildUpon().appendPath("sdk").appendPath("v2.1");
        for (String segment : path) {
            builder.appendPath(segment);
        }
        this.url = new URL(builder.build().toString());
        this.body = body.toString();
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
