/*
 * Immutable values for StaticLogger.initialize, copied from a Builder at build time. Crash
 * reporting defaults to on and the zone to REAL; build checks nothing, and a null or empty app key
 * is rejected only when initialize runs.
 */
package com.cynovio.android.logger;

import com.cynovio.android.ServiceZone;

/**
 * The static logger's configuration: app key, service zone and whether crashes are reported.
 */
public final class StaticLoggerConfiguration {
    private final String appKey;
    private final boolean crashReporterEnabled;
    private final ServiceZone serviceZone;

    private StaticLoggerConfiguration(Builder builder) {
        this.appKey = builder.appKey;
        this.crashReporterEnabled = builder.crashReporterEnabled;
        this.serviceZone = builder.serviceZone;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isCrashReporterEnabled() {
        return crashReporterEnabled;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public static final class Builder {
        private String appKey;
        /**
         * On unless turned off, so crash reporting needs no call to enable it.
         */
        private boolean crashReporterEnabled = true;
        private ServiceZone serviceZone = ServiceZone.REAL;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setCrashReporterEnabled(boolean crashReporterEnabled) {
            this.crashReporterEnabled = crashReporterEnabled;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Each call makes a new configuration; changing the builder afterwards does not alter
         * configurations already built.
         */
        public StaticLoggerConfiguration build() {
            return new StaticLoggerConfiguration(this);
        }
    }
}
