/*
 * Describes one push server call for HttpClient, with fixed five-second timeouts and a JSON
 * content type; CynoVioPush supplies the method, URL and body.
 */
package com.cynovio.android.push;

import com.cynovio.android.http.HttpRequest;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One call to the push server: a JSON body for POST, none for GET.
 */
class PushServerRequest implements HttpRequest {
    private final String method;
    private final URL url;
    private final String body;

    PushServerRequest(String method, URL url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    @Override
    public int getConnectTimeout() {
        return 5000;
    }

    @Override
    public int getReadTimeout() {
        return 5000;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map on each call, so whoever receives it can change it without affecting later
        // requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        return headers;
    }

    @Override
    public String getBody() {
        // Null for the GET that queryTokenInfo sends.
        return body;
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getMethod() {
        return method;
    }
}
