/*
 * Holds a target URL and a list of log records, each a map of field names to values, which
 * LoggingHttpRequest turns into a JSON POST body. Builder collects records through addData, and
 * build rejects a request with no records. toString renders both parts as indented JSON for debug
 * output.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.cynovio.android.util.InternalLog;
import com.cynovio.android.util.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRequest {

    private final URL url;
    /**
     * Each map is one log record and becomes one JSON object in the body array.
     */
    private final List<Map<String, Object>> data;


    @NonNull
    public static Builder builder(@NonNull URL url) {
        return new Builder(url);
    }

    @NonNull
    List<Map<String, Object>> getData() {
        return data;
    }

    @NonNull
    URL getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .putOpt("url", url)
                    .putOpt("data", new JsonConverter(data).toJson())
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            // Falls back to the default Object form if JSON conversion fails, so printing a
            // request does not throw.
            return super.toString();
        }
    }

    /**
     * Reached only through Builder.build, which checks the list first.
     */
    private LogRequest(@NonNull URL url, @NonNull List<Map<String, Object>> data) {
        this.url = url;
        this.data = data;
    }

    public static class Builder {

        private final URL url;
        private final List<Map<String, Object>> data;


        public Builder addData(@NonNull List<? extends Map<String, Object>> logs) {
            // Records are appended in call order; calling twice keeps both batches.
            data.addAll(logs);
            return this;
        }


        @NonNull
        public LogRequest build() {
            InternalLog.checkNotNull(url, "URL cannot be null.");
            InternalLog.checkNotNull(data, "Data cannot be null.");

            // An empty request is refused here, so the client never posts an empty JSON array.
            if (data.isEmpty()) {
                throw new IllegalArgumentException("Data is empty.");
            }

            // The builder's own list is passed in, not a copy, so records added to the builder
            // after build also appear in the built request.
            return new LogRequest(url, data);
        }


        private Builder(@NonNull URL url) {
            this.url = url;
            this.data = new ArrayList<>();
        }
    }
}
