package com.cynovio.android.logger;

import com.cynovio.android.ServiceZone;

/**
 * The static logger's configuration: app key, service zone and whether crashes are reported.
 */
public final class h_2 {
    private final String appKey;
    private final boolean crashReporterEnabled;
    private final ServiceZone serviceZone;

    private h_2(a builder) {
        this.appKey = builder.appKey;
        this.crashReporterEnabled = builder.crashReporterEnabled;
        this.serviceZone = builder.serviceZone;
    }

    public static a newBuilder() {
        return new a();
    }

    public static a d() {
        return newBuilder();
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

    /** Builder: b(app key), c(crash reporter), d(zone), then build() or a(). */
    public static final class a {
        private String appKey;
        private boolean crashReporterEnabled = true;
        private ServiceZone serviceZone = ServiceZone.REAL;

        public a b(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public a c(boolean crashReporterEnabled) {
            this.crashReporterEnabled = crashReporterEnabled;
            return this;
        }

        public a d(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public h_2 build() {
            return new h_2(this);
        }

        public h_2 a() {
            return build();
        }
    }
}
