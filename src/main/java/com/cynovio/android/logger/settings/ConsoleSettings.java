/*
 * Loads logger settings from the remote settings service and keeps a local copy as a fallback.
 * loadSettings fetches and parses a SettingsResponseBody. On success the values are saved to
 * shared preferences under the app key. On failure the last saved settings, or DefaultSettings
 * when none exist, are copied into this object.
 */
package com.cynovio.android.logger.settings;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.LogType;
import com.cynovio.android.logger.api.SettingsApi;
import com.cynovio.android.logger.api.SettingsException;
import com.cynovio.android.logger.api.SettingsResponseBody;
import com.cynovio.android.util.InternalLog;

import org.json.JSONException;

public class ConsoleSettings extends BaseSettings {
    public ConsoleSettings() {
        super("Console");
    }

    private boolean loadSettingsFromConsole(LogType logType, ServiceZone zone, String appKey) {
        // Only logs a reminder; nothing here moves the fetch off the calling thread.
        InternalLog.d(ConsoleSettings.class.getCanonicalName() + "#getSettingsFromConsole() method should be called from the worker thread");

        try {
            SettingsResponseBody r = SettingsApi.fetchSettings(logType, zone, appKey);
            // Fields are assigned one by one, so a JSONException partway through leaves the
            // earlier fields updated; loadSettings then overwrites all of them through copyFrom.
            this.apiVersion = r.getApiVersion();
            this.normalLogEnabled = r.isLogEnabled();
            this.sessionLogEnabled = r.isSessionEnabled();
            this.crashLogEnabled = r.isCrashEnabled();

            SettingsResponseBody.LogLevelFilterConfig logLevelFilterConfig = r.getLogLevelFilter();
            this.logLevelFilterEnabled = logLevelFilterConfig.isEnabled();
            this.logLevel = logLevelFilterConfig.getLogLevel();

            SettingsResponseBody.LogTypeFilterConfig logTypeFilterConfig = r.getLogTypeFilter();
            this.logTypeFilterEnabled = logTypeFilterConfig.isEnabled();
            this.logTypes = logTypeFilterConfig.getLogTypes();

            SettingsResponseBody.DuplicateFilterConfig duplicateFilterConfig = r.getDuplicateLogFilter();
            this.duplicateLogFilterEnabled = duplicateFilterConfig.isEnabled();
            this.duplicateLogExpireTime = duplicateFilterConfig.getExpiredTime();

            this.networkInsightsEnabled = r.isNetworkInsightsEnabled();
            this.networkInsightsUrls = r.getNetworkInsightsUrls();

            return true;
        } catch (SettingsException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void loadSettings(Context context, LogType logType, ServiceZone zone, String appKey) {
        boolean loaded = loadSettingsFromConsole(logType, zone, appKey);
        if (loaded) {
            try {
                // A failed save is only printed; the fetched values stay in effect in this object.
                PreferencesSettings.saveSettingsToPreferences(context, appKey, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LoggerSettings settings = null;

            try {
                // A stored entry that does not parse is treated like a missing one, and the code
                // falls back to DefaultSettings.
                settings = PreferencesSettings.loadSettingsFromPreferences(context, appKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (settings == null) {
                settings = new DefaultSettings();
            }

            copyFrom(settings);
        }
    }
}
