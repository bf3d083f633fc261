/*
 * HTTP request for the logging endpoint: a POST with a JSON content type and connect and read
 * timeouts of 5000. The constructor turns the LogRequest records into a JSON array string once,
 * one object per record. Keys are trimmed and their spaces turned into underscores, and map values
 * under keys starting with an underscore are merged into the record's top level.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.cynovio.android.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoggingHttpRequest implements HttpRequest {

    private final URL url;
    private final String body;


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
        // A new map is built on each call, so changing it does not affect later calls.
        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "POST";
    }

    @NonNull
    @Override
    public String toString() {
        try {
            // The body is parsed back into a JSONArray only so that it prints indented.
            return new JSONObject()
                    .putOpt("url", url)
                    .putOpt("body", new JSONArray(body))
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

    LoggingHttpRequest(@NonNull LogRequest request) throws JSONException {
        this.url = request.getUrl();
        // Built once here, so data that cannot be converted fails construction with JSONException
        // instead of failing at send time.
        this.body = toJsonArray(request.getData());
    }

    @NonNull
    private static String normalizeKey(String key) {
        // Only the space character is replaced: " user id " after trimming becomes user_id, while
        // a tab inside a key stays.
        return key.replace(' ', '_');
    }

    @NonNull
    private String toJsonArray(@NonNull List<Map<String, Object>> data) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (Map<String, Object> eachData : data) {
            JSONObject jsonObject = toJsonObject(eachData);
            jsonArray.put(jsonObject);
        }

        return jsonArray.toString();
    }

    // Map values under keys starting with '_' are flattened into the top level;
    // their keys get a "reserved_" prefix when they clash with an existing key.
    @NonNull
    private JSONObject toJsonObject(@NonNull Map<String, Object> data) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        List<Map> extrasMaps = new ArrayList<>();

        for (String key : data.keySet()) {
            Object value = data.get(key);

            // A value goes straight into the object unless it is a Map under a key starting with
            // an underscore; an empty key takes this path too, and the underscore key itself never
            // reaches the output.
            if (!(value instanceof Map) || key.length() <= 0 || key.charAt(0) != '_') {
                key = normalizeKey(key.trim());

                // After normalization two keys can coincide, such as "a b" and "a_b"; put then
                // keeps whichever the map yields last.
                jsonObject.put(key, value);
                continue;
            }

            //noinspection unchecked
            extrasMaps.add((Map) value);
        }
        //noinspection rawtypes
        for (Map extrasMap : extrasMaps) {
            //noinspection rawtypes
            for (String key : (Set<String>) extrasMap.keySet()) {
                // Runs after every plain key is placed, so the clash check sees all of them: a
                // plain level plus an underscore map holding level gives level and reserved_level.
                String jsonKey = normalizeKey(key.trim());

                if (jsonObject.has(jsonKey)) {
                    // The prefix is added once without a second check, so an existing
                    // reserved_level is overwritten; a key shared by two underscore maps gets the
                    // prefix in the second.
                    jsonKey = "reserved_" + jsonKey;
                }

                jsonObject.put(jsonKey, extrasMap.get(key));
            }
        }
        return jsonObject;
    }
}
