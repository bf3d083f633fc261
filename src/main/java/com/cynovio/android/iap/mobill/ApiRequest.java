package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.http.HttpRequest;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A Mobill API request: the app key and access token go in the headers, a JSON body makes it a
 * POST and no body a GET.
 */
abstract class ApiRequest implements HttpRequest {
    private final Map<String, String> headers = new HashMap<>();

    ApiRequest(@NonNull String appKey, @Nullable String accessToken) {
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("appKey", appKey);
        if (accessToken != null) {
            headers.put("accessToken", accessToken);
        }
    }

    @Override
    public int getConnectTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() {
        return 10000;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public abstract String getBody();

    @Override
    public abstract URL getUrl();

    @NonNull
    @Override
    public String getMethod() {
        return getBody() != null ? "POST" : "GET";
    }

    @NonNull
    @Override
    public String toString() {
        return getMethod() + " " + getUrl() + " " + getBody();
    }
}
