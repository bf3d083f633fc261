/*
 * Wraps the JSON body of a settings response and reads feature switches and filter settings out of
 * it on demand. The text is parsed once in the constructor; each getter then walks down from the
 * top-level "result" object to its key, so a missing required object or field surfaces as a
 * JSONException from that getter rather than at construction. Feature switches are objects under
 * "result" that carry a boolean "enable". The three filters sit under "result.filter" and are
 * wrapped in FilterConfig subclasses that share that same "enable" check.
 */
package com.cynovio.android.logger.api;

import android.text.TextUtils;

import com.cynovio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsResponseBody {
    private final JSONObject json;

    /**
     * Package-private, so instances come only from code in this package; text that is not a JSON
     * object throws JSONException here.
     */
    SettingsResponseBody(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    private static JSONObject getFilterObject(JSONObject result, String key) throws JSONException {
        return result.getJSONObject("filter").getJSONObject(key);
    }

    /**
     * Shared by the feature switches and FilterConfig.isEnabled; getBoolean throws when "enable"
     * is missing.
     */
    private static boolean isEnabled(JSONObject object) throws JSONException {
        return object.getBoolean("enable");
    }

    private boolean isFeatureEnabled(String key) throws JSONException {
        return isEnabled(getResult().getJSONObject(key));
    }

    private JSONObject getNetworkInsights() throws JSONException {
        return getResult().getJSONObject("networkinsights");
    }

    private JSONObject getResult() throws JSONException {
        return json.getJSONObject("result");
    }

    public String getApiVersion() throws JSONException {
        // optString yields an empty string when "api-version" is absent, so unlike the other
        // getters this one does not throw for a missing field; only a missing "result" object
        // throws.
        return getResult().optString("api-version");
    }

    public DuplicateFilterConfig getDuplicateLogFilter() throws JSONException {
        JSONObject object = getFilterObject(getResult(), "logDuplicateFilter");
        return new DuplicateFilterConfig(object);
    }

    public LogLevelFilterConfig getLogLevelFilter() throws JSONException {
        JSONObject object = getFilterObject(getResult(), "logLevelFilter");
        return new LogLevelFilterConfig(object);
    }

    public LogTypeFilterConfig getLogTypeFilter() throws JSONException {
        JSONObject object = getFilterObject(getResult(), "logTypeFilter");
        return new LogTypeFilterConfig(object);
    }

    /**
     * A missing "networkinsights" object throws, but a missing "urls" array gives an empty list.
     * Empty strings are dropped, so ["a", "", "b"] becomes [a, b].
     */
    public List<String> getNetworkInsightsUrls() throws JSONException {
        JSONArray array = getNetworkInsights().optJSONArray("urls");

        List<String> urls = new ArrayList<>();
        if (array == null) {
            return urls;
        }

        for (int i = 0; i < array.length(); i++) {
            String url = array.optString(i);
            if (!TextUtils.isEmpty(url)) {
                urls.add(url);
            }
        }

        return urls;
    }

    public boolean isCrashEnabled() throws JSONException {
        return isFeatureEnabled("crash");
    }

    public boolean isNetworkInsightsEnabled() throws JSONException {
        return isFeatureEnabled("networkinsights");
    }

    public boolean isLogEnabled() throws JSONException {
        return isFeatureEnabled("log");
    }

    public boolean isSessionEnabled() throws JSONException {
        return isFeatureEnabled("session");
    }

    public static class LogTypeFilterConfig extends FilterConfig {
        LogTypeFilterConfig(JSONObject object) {
            super(object);
        }

        /**
         * Unlike getNetworkInsightsUrls, a missing "logType" array throws here. Empty entries are
         * skipped, so the list may be shorter than the array.
         */
        public List<String> getLogTypes() throws JSONException {
            JSONArray array = getObject().getJSONArray("logType");

            List<String> types = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String type = array.optString(i);
                if (!TextUtils.isEmpty(type)) {
                    types.add(type);
                }
            }

            return types;
        }
    }

    public static class LogLevelFilterConfig extends FilterConfig {
        LogLevelFilterConfig(JSONObject object) {
            super(object);
        }

        /**
         * getString throws when "logLevel" is absent; a name that fromName cannot match is left to
         * fromName, with DEFAULT_FILTER_LEVEL as its fallback argument.
         */
        public LogLevel getLogLevel() throws JSONException {
            String level = getObject().getString("logLevel");
            return LogLevel.fromName(level, LogLevel.DEFAULT_FILTER_LEVEL);
        }
    }

    public static class DuplicateFilterConfig extends FilterConfig {
        DuplicateFilterConfig(JSONObject object) {
            super(object);
        }

        /**
         * Returned as stored, with no unit conversion; getLong throws when the field is missing.
         */
        public long getExpiredTime() throws JSONException {
            return getObject().getLong("expiredTime");
        }
    }

    /**
     * Holds one filter's JSON object; each subclass adds the reader for its filter-specific field.
     */
    private static class FilterConfig {
        private final JSONObject object;

        FilterConfig(JSONObject object) {
            this.object = object;
        }

        JSONObject getObject() {
            return object;
        }

        public boolean isEnabled() throws JSONException {
            return SettingsResponseBody.isEnabled(object);
        }
    }
}
