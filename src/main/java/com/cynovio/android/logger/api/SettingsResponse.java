/*
 * HTTP response for a settings request; parse turns the body into a SettingsResponseBody, and
 * toString prints code, message and body for DebugLog.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.http.BaseHttpResponse;

public class SettingsResponse extends BaseHttpResponse {

    /**
     * Parsing is left to SettingsResponseBody; its failures, and a reply without a body, surface as
     * JSONException.
     */
    SettingsResponseBody parse() throws JSONException {
        if (getBody() == null) {
            throw new JSONException("The settings response has no body.");
        }
        return new SettingsResponseBody(getBody());
    }

    @Override
    @NonNull
    public String toString() {
        try {
            final String body = getBody();
            // Expects a JSON object body; any other body makes toString fall back to the default
            // form instead of throwing.
            return new JSONObject()
                    .putOpt("code", getCode())
                    .putOpt("message", getMessage())
                    .putOpt("body", body != null ? new JSONObject(getBody()) : null)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
