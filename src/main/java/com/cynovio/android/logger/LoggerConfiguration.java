/*
 * Immutable configuration of one logger, copied from a Builder: app key, service zone and
 * settings. The builder starts with zone REAL and no settings and checks nothing, so an app key
 * that is never set stays null.
 */
package com.cynovio.android.logger;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.settings.LoggerSettings;

/**
 * What a logger is made from: its app key (also its name), zone and the settings it loads.
 */
public class LoggerConfiguration {
    private final String appKey;
    private final ServiceZone serviceZone;
    private final LoggerSettings settings;

    private LoggerConfiguration(Builder builder) {
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        this.settings = builder.settings;
    }

    public String getAppKey() {
        return appKey;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public LoggerSettings getSettings() {
        return settings;
    }

    public static class Builder {
        private String appKey;
        /**
         * Used when setServiceZone is never called.
         */
        private ServiceZone serviceZone = ServiceZone.REAL;
        private LoggerSettings settings;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServiceZone(ServiceZone zone) {
            this.serviceZone = zone;
            return this;
        }

        /**
         * Stores the settings object itself; a later call replaces it, and null leaves the
         * configuration without settings.
         */
        public Builder setSettingsLoader(LoggerSettings settings) {
            this.settings = settings;
            return this;
        }

        /**
         * Each call makes a new configuration from the builder's current values.
         */
        public LoggerConfiguration build() {
            return new LoggerConfiguration(this);
        }
    }
}
