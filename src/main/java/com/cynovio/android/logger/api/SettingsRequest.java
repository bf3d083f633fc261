/*
 * GET request for the settings endpoint with connect and read timeouts of 5000, no extra headers
 * and no body; toString prints only the URL as indented JSON.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;
import java.util.Map;

import com.cynovio.android.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

class SettingsRequest implements HttpRequest {

    private final URL url;


    @Override
    public int getConnectTimeout() {
        return 5000;
    }

    @Override
    public int getReadTimeout() {
        return 5000;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        // Null means that no custom headers are set for this request.
        return null;
    }

    @Nullable
    @Override
    public String getBody() {
        // A GET carries no body, so null is returned.
        return null;
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "GET";
    }

    @NonNull
    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .putOpt("url", url)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

    /**
     * The URL is stored as given; SettingsApi builds it, and no check is done here.
     */
    SettingsRequest(URL url) {
        this.url = url;
    }
}
