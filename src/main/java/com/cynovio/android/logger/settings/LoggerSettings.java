/*
 * Defines the settings a logger reads (feature switches, filter settings and network insights
 * URLs) and a loadSettings hook through which an implementation fills them for a given log type,
 * service zone and app key.
 */
package com.cynovio.android.logger.settings;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.LogType;

import java.util.List;

public interface LoggerSettings {
    LogLevel DEFAULT_LOG_LEVEL = LogLevel.DEFAULT_SETTINGS_LEVEL;
    /**
     * Null default lists mean that nothing is configured, rather than an empty list.
     */
    List<String> DEFAULT_LOG_TYPES = null;
    List<String> DEFAULT_URLS = null;

    long getDuplicateLogExpireTime();

    boolean isDuplicateLogFilterEnabled();

    boolean isCrashLogEnabled();

    String getApiVersion();

    boolean isNormalLogEnabled();

    List<String> getNetworkInsightsUrls();

    List<String> getLogTypes();

    String getName();

    boolean isLogTypeFilterEnabled();

    LogLevel getLogLevel();

    boolean isSessionLogEnabled();

    boolean isLogLevelFilterEnabled();

    boolean isNetworkInsightsEnabled();

    void loadSettings(Context context, LogType logType, ServiceZone zone, String appKey);
}
