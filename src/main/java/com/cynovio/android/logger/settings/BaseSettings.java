/*
 * Holds the logger settings values shared by every settings source and implements all of
 * LoggerSettings' getters over them, leaving loadSettings to subclasses. Subclasses in this
 * package write the fields directly, either in their constructors or while loading. copyFrom
 * overwrites every field from another settings object, and toString renders the whole set for
 * logging.
 */
package com.cynovio.android.logger.settings;

import com.cynovio.android.logger.LogLevel;

import java.util.List;

abstract class BaseSettings implements LoggerSettings {
    private String name;
    /**
     * Starts null; the other fields keep Java defaults (false, 0, null) until a subclass assigns
     * them.
     */
    String apiVersion = null;
    boolean normalLogEnabled;
    boolean sessionLogEnabled;
    boolean crashLogEnabled;
    boolean logLevelFilterEnabled;
    LogLevel logLevel;
    boolean logTypeFilterEnabled;
    /**
     * A null list means no types are configured; PreferencesSettings then stores no array for it.
     */
    List<String> logTypes;
    boolean duplicateLogFilterEnabled;
    /**
     * Stored as read from its source, with no unit conversion; DefaultSettings and
     * PreferencesSettings both default it to 2.
     */
    long duplicateLogExpireTime;
    boolean networkInsightsEnabled;
    /**
     * Null when no URL list is configured.
     */
    List<String> networkInsightsUrls;

    /**
     * The name identifies the source, such as Console, Default or Preferences, in the toString
     * output.
     */
    BaseSettings(String name) {
        this.name = name;
    }

    @Override
    public long getDuplicateLogExpireTime() {
        return duplicateLogExpireTime;
    }

    @Override
    public boolean isDuplicateLogFilterEnabled() {
        return duplicateLogFilterEnabled;
    }

    @Override
    public boolean isCrashLogEnabled() {
        return crashLogEnabled;
    }

    @Override
    public String getApiVersion() {
        return apiVersion;
    }

    @Override
    public boolean isNormalLogEnabled() {
        return normalLogEnabled;
    }

    @Override
    public List<String> getNetworkInsightsUrls() {
        // Returns the field itself, so callers share the stored list and can change it.
        return networkInsightsUrls;
    }

    @Override
    public List<String> getLogTypes() {
        return logTypes;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isLogTypeFilterEnabled() {
        return logTypeFilterEnabled;
    }

    @Override
    public LogLevel getLogLevel() {
        return logLevel;
    }

    @Override
    public boolean isSessionLogEnabled() {
        return sessionLogEnabled;
    }

    @Override
    public boolean isLogLevelFilterEnabled() {
        return logLevelFilterEnabled;
    }

    @Override
    public boolean isNetworkInsightsEnabled() {
        return networkInsightsEnabled;
    }

    /**
     * Copies all thirteen fields, including the name, so after ConsoleSettings falls back, getName
     * reports the source it copied from. The lists are assigned rather than duplicated, so when
     * src returns its own lists both objects share them.
     */
    void copyFrom(LoggerSettings src) {
        this.name = src.getName();
        this.apiVersion = src.getApiVersion();
        this.normalLogEnabled = src.isNormalLogEnabled();
        this.sessionLogEnabled = src.isSessionLogEnabled();
        this.crashLogEnabled = src.isCrashLogEnabled();
        this.logLevelFilterEnabled = src.isLogLevelFilterEnabled();
        this.logTypeFilterEnabled = src.isLogTypeFilterEnabled();
        this.duplicateLogFilterEnabled = src.isDuplicateLogFilterEnabled();
        this.logLevel = src.getLogLevel();
        this.logTypes = src.getLogTypes();
        this.duplicateLogExpireTime = src.getDuplicateLogExpireTime();
        this.networkInsightsEnabled = src.isNetworkInsightsEnabled();
        this.networkInsightsUrls = src.getNetworkInsightsUrls();
    }

    @Override
    public String toString() {
        String format = "========================= Logger Settings =========================\n"
                + "Name: %s\n"
                + "-------------------------------------------------------------------\n"
                + "ApiVersion: %s\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Normal Log: %s\n"
                + "Enabled Session Log: %s\n"
                + "Enabled Crash Log: %s\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Log Level Filter: %s\n"
                + "Filter Log Level: %s\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Log Type Filter: %s\n"
                + "Filter Log Types: %s\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Duplicate Log Filter: %s\n"
                + "Duplicated Log Expired Time: %s\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Network Insights: %s\n"
                + "NetworkInsights Urls: %s\n"
                + "===================================================================\n";
        // Each value fills one %s in the order the labels appear, and null values print as "null".
        return String.format(
                format,
                getName(),
                getApiVersion(),
                isNormalLogEnabled(),
                isSessionLogEnabled(),
                isCrashLogEnabled(),
                isLogLevelFilterEnabled(),
                getLogLevel(),
                isLogTypeFilterEnabled(),
                getLogTypes(),
                isDuplicateLogFilterEnabled(),
                getDuplicateLogExpireTime(),
                isNetworkInsightsEnabled(),
                getNetworkInsightsUrls()
        );
    }
}
