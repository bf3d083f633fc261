/*
 * Describes one HTTP call: URL, method, headers, optional body and two timeouts.
 */
package com.cynovio.android.http;

import java.net.URL;
import java.util.Map;

public interface HttpRequest {
    int getConnectTimeout();

    int getReadTimeout();

    Map<String, String> getHeaders();

    String getBody();

    URL getUrl();

    String getMethod();
}
