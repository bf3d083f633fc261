/*
 * Persists logger settings as a JSON string in private shared preferences, one entry per app key,
 * and rebuilds a settings object from that string. saveSettingsToPreferences writes any
 * LoggerSettings into the JSON, and loadSettingsFromPreferences reads it back, returning null when
 * nothing is stored. Missing keys fall back to the same values DefaultSettings uses, so a
 * partially written entry still yields complete settings. The constructors are private, so
 * instances come only from loadSettingsFromPreferences.
 */
package com.cynovio.android.logger.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.LogType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PreferencesSettings extends BaseSettings {
    private PreferencesSettings(String json) throws JSONException {
        this(new JSONObject(json));
    }

    private PreferencesSettings(JSONObject object) {
        super("Preferences");

        // Each opt call returns the given fallback when its key is absent.
        this.apiVersion = object.optString("apiVersion", "0.0.0");
        this.normalLogEnabled = object.optBoolean("enabledNormalLog", true);
        this.sessionLogEnabled = object.optBoolean("enabledSessionLog", true);
        this.crashLogEnabled = object.optBoolean("enabledCrashLog", true);
        this.logLevelFilterEnabled = object.optBoolean("enabledLogLevelFilter", false);
        this.logTypeFilterEnabled = object.optBoolean("enabledLogTypeFilter", false);
        this.duplicateLogFilterEnabled = object.optBoolean("enabledDuplicateLogFilter", false);
        {
            LogLevel defaultLevel = LoggerSettings.DEFAULT_LOG_LEVEL;
            // A missing key reads as the default level's name, and fromName receives the default
            // level as its fallback argument.
            this.logLevel = LogLevel.fromName(object.optString("filterLogLevel", defaultLevel.getName()), defaultLevel);
        }
        this.duplicateLogExpireTime = object.optLong("duplicateLogExpireTime", 2L);
        {
            JSONArray logTypes = object.optJSONArray("filterLogTypes");
            // Without a stored array the list stays null. Entries are kept as optString returns
            // them, so unlike the response parser this keeps empty strings.
            if (logTypes != null) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < logTypes.length(); i++) {
                    list.add(logTypes.optString(i));
                }
                this.logTypes = list;
            }
        }
        this.networkInsightsEnabled = object.optBoolean("enabledNetworkInsights", false);
        {
            JSONArray urls = object.optJSONArray("networkInsightsUrls");
            if (urls != null) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < urls.length(); i++) {
                    try {
                        // An entry that getString rejects is printed and skipped, so the list can
                        // be shorter than the stored array.
                        list.add(urls.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                this.networkInsightsUrls = list;
            }
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        // Every app key is a separate entry in this one preferences file.
        return context.getSharedPreferences("com.pridalio.logger.LoggerSettings.Preferences", Context.MODE_PRIVATE);
    }

    static LoggerSettings loadSettingsFromPreferences(Context context, String appKey) throws JSONException {
        String json = getPreferenceString(context, appKey);
        // An absent entry and an empty string both count as nothing stored.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        // Throws JSONException when the stored text is not a JSON object.
        return new PreferencesSettings(json);
    }

    static void saveSettingsToPreferences(Context context, String appKey, LoggerSettings settings) throws JSONException {
        JSONObject object = new JSONObject();
        // putOpt skips null values, so a null apiVersion or level is not written and reads back as
        // its fallback.
        object.putOpt("apiVersion", settings.getApiVersion());
        object.putOpt("enabledNormalLog", settings.isNormalLogEnabled());
        object.putOpt("enabledSessionLog", settings.isSessionLogEnabled());
        object.putOpt("enabledCrashLog", settings.isCrashLogEnabled());
        object.putOpt("enabledLogLevelFilter", settings.isLogLevelFilterEnabled());
        object.putOpt("enabledLogTypeFilter", settings.isLogTypeFilterEnabled());
        object.putOpt("enabledDuplicateLogFilter", settings.isDuplicateLogFilterEnabled());
        object.putOpt("filterLogLevel", settings.getLogLevel());
        object.putOpt("duplicateLogExpireTime", settings.getDuplicateLogExpireTime());
        {
            List<String> logTypes = settings.getLogTypes();
            if (logTypes != null) {
                JSONArray array = new JSONArray();
                for (String t : logTypes) {
                    array.put(t);
                }
                // A null list writes no key and loads back as null; an empty list writes an empty
                // array and loads back as an empty list.
                object.putOpt("filterLogTypes", array);
            }
        }
        object.putOpt("enabledNetworkInsights", settings.isNetworkInsightsEnabled());
        {
            List<String> urls = settings.getNetworkInsightsUrls();
            if (urls != null) {
                JSONArray array = new JSONArray();
                for (String url : urls) {
                    array.put(url);
                }
                object.putOpt("networkInsightsUrls", array);
            }
        }

        putPreferenceString(context, appKey, object.toString());
    }

    private static void putPreferenceString(Context context, String key, String s) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, s);
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        editor.apply();
    }

    private static String getPreferenceString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    @Override
    public void loadSettings(Context context, LogType logType, ServiceZone zone, String appKey) {
        // NOTE: 아무것도 하지 않습니다.
    }
}
