/*
 * Holds the values used to build a payment service: context, app key, purchase-update listener and
 * service zone. A Builder collects them, and build() copies them once into the final fields.
 */
package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;

/**
 * 결제 서비스를 만들 때 쓰는 설정입니다.
 */
public class IapConfig {

    private final Context context;
    private final String appKey;
    private final IapService.PurchasesUpdatedListener listener;
    private final ServiceZone serviceZone;

    /**
     * Copies the builder's values at this moment, so later builder calls do not change this
     * config.
     */
    private IapConfig(Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.listener = builder.listener;
        this.serviceZone = builder.serviceZone;
    }

    public static Builder builder(@NonNull Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public IapService.PurchasesUpdatedListener getListener() {
        return listener;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public static class Builder {
        /**
         * Stored as given; unlike BaseIapService, the builder does not switch to the application
         * context.
         */
        private final Context context;
        private String appKey;
        private IapService.PurchasesUpdatedListener listener;
        /**
         * Defaults to ServiceZone.DEFAULT, so callers who never set a zone still get a non-null
         * value.
         */
        private ServiceZone serviceZone = ServiceZone.DEFAULT;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setListener(@NonNull IapService.PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Performs no checks: an app key or listener that was never set stays null in the built
         * config.
         */
        public IapConfig build() {
            return new IapConfig(this);
        }
    }
}
