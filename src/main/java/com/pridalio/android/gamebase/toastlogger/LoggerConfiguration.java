/*
 * Carries the logger's settings, set through Builder and read-only once built. The app key is
 * fixed when the builder is created, while the zone type and crash reporter start from defaults
 * that the setters may change.
 */
package com.pridalio.android.gamebase.toastlogger;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The game's settings of the cynovio logger: its app key, service zone and crash reporter.
 */
public class LoggerConfiguration extends ValueObject {
    private final String appKey;
    private final String zoneType;
    private final boolean enableCrashReporter;

    /**
     * Copies the builder's values, so changing the builder after build leaves a built
     * configuration as it was.
     */
    private LoggerConfiguration(Builder builder) {
        appKey = builder.appKey;
        zoneType = builder.zoneType;
        enableCrashReporter = builder.enableCrashReporter;
    }

    /**
     * Same as new Builder(appKey).
     */
    public static Builder newBuilder(String appKey) {
        return new Builder(appKey);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getZoneType() {
        return zoneType;
    }

    public boolean getEnableCrashReporter() {
        return enableCrashReporter;
    }

    public static class Builder {
        private final String appKey;
        /**
         * Defaults: zone "real" and crash reporter on, unless the setters change them.
         */
        private String zoneType = "real";
        private boolean enableCrashReporter = true;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder setZoneType(String zoneType) {
            this.zoneType = zoneType;
            return this;
        }

        public Builder enableCrashReporter(boolean enable) {
            this.enableCrashReporter = enable;
            return this;
        }

        public LoggerConfiguration build() {
            return new LoggerConfiguration(this);
        }
    }
}
