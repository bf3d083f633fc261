/*
 * Supplies fixed built-in settings, used when neither the remote service nor shared preferences
 * provides any; loadSettings does nothing.
 */
package com.cynovio.android.logger.settings;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.LogType;

public class DefaultSettings extends BaseSettings {
    public DefaultSettings() {
        super("Default");
        // These values match the fallbacks PreferencesSettings uses for missing keys, so a stored
        // object lacking a key reads back the same as the default.
        this.apiVersion = "0.0.0";
        this.normalLogEnabled = true;
        this.sessionLogEnabled = true;
        this.crashLogEnabled = true;
        this.logLevelFilterEnabled = false;
        this.logTypeFilterEnabled = false;
        this.duplicateLogFilterEnabled = false;

        this.logLevel = DEFAULT_LOG_LEVEL;
        this.logTypes = DEFAULT_LOG_TYPES;
        this.duplicateLogExpireTime = 2L;

        this.networkInsightsEnabled = false;
        this.networkInsightsUrls = DEFAULT_URLS;
    }

    @Override
    public void loadSettings(Context context, LogType logType, ServiceZone zone, String appKey) {
        // NOTE: 아무것도 하지 않습니다.
    }
}
