/*
 * Fetches settings over HTTP GET and returns the parsed SettingsResponseBody. fetchSettings builds
 * the URL from log type, zone and app key through SettingsUrlBuilder and delegates to
 * fetchSettingsFromUrl. That method checks that it runs on a worker thread, sends a
 * SettingsRequest through HttpClient and logs both sides through DebugLog. URL, I/O, status and
 * JSON failures all reach the caller as SettingsException.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.logger.LogType;
import com.cynovio.android.util.InternalLog;

import org.json.JSONException;

public class SettingsApi {

    @NonNull
    private static SettingsResponse execute(@NonNull SettingsRequest request) throws IOException {
        return HttpClient.execute(request, SettingsResponse.class);
    }

    @NonNull
    public static SettingsResponseBody fetchSettings(@NonNull LogType type, @NonNull ServiceZone zone, @NonNull String appKey)
            throws SettingsException {
        try {
            URL url = SettingsUrlBuilder.getSettingsUrl(type, zone, appKey);
            return fetchSettingsFromUrl(url);
        } catch (MalformedURLException e) {
            // A bad URL is wrapped with its toString as the message and is kept as the cause.
            throw new SettingsException(e.toString(), e);
        }
    }

    /**
     * Must run off the main thread, which InternalLog.checkWorkerThread checks. A non-success
     * status becomes a SettingsException with "message (code)". I/O and JSON failures are wrapped
     * with the original as the cause.
     */
    @NonNull
    public static SettingsResponseBody fetchSettingsFromUrl(@NonNull URL url) throws SettingsException {
        InternalLog.checkWorkerThread(SettingsApi.class.getCanonicalName() +
                "#call() method should be called from the worker thread");

        try {
            final SettingsRequest request = new SettingsRequest(url);

            DebugLog.log("SettingsApi", "Settings request: " + request);

            final SettingsResponse httpResponse = execute(request);

            DebugLog.log("SettingsApi", "Settings response: " + httpResponse);

            // Success is decided by the response's own isSuccessful, not by a status range checked
            // here.
            if (httpResponse.isSuccessful()) {
                return httpResponse.parse();
            }

            // For example, status 403 with message Forbidden gives "Forbidden (403)".
            String message = String.format(Locale.getDefault(), "%s (%d)",
                    httpResponse.getMessage(), httpResponse.getCode());
            throw new SettingsException(message);
        } catch (IOException | JSONException e) {
            throw new SettingsException(e.toString(), e);
        }
    }
}
