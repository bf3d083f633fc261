package com.cynovio.android.iap.google;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapConfig;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.InternalLog;

/**
 * Google Play 서비스에 IAP 서비스를 제공하는 클래스입니다.
 */
public abstract class GoogleIapService implements IapService {

    /**
     * The builder's zone default is overwritten by config.getServiceZone(). A null zone there is
     * caught by the checkNotNull in build.
     */
    static GoogleIapService newService(IapConfig config) {
        GoogleIapServiceBuilder builder = new GoogleIapServiceBuilder(config.getContext());
        builder.setAppKey(config.getAppKey());
        builder.setListener(config.getListener());
        builder.setZone(config.getServiceZone());
        return builder.build();
    }

    /**
     * {@link GoogleIapService} 인스턴스를 생성하는 빌더입니다.
     */
    public static class GoogleIapServiceBuilder {

        private final Context context;
        private String appKey;
        private ServiceZone zone;
        private IapService.PurchasesUpdatedListener listener;

        /**
         * {@link GoogleIapService} 빌더의 인스턴스를 생성합니다.
         *
         * @param context Android 애플리케이션 컨텍스트
         */
        public GoogleIapServiceBuilder(Context context) {
            this.context = context;
            // The zone defaults to ServiceZone.DEFAULT, so calling setZone is optional.
            this.zone = ServiceZone.DEFAULT;
        }

        /**
         * {@link GoogleIapService} 인스턴스를 생성합니다.
         *
         * @return {@link GoogleIapService} 인스턴스
         */
        @NonNull
        public GoogleIapService build() {
            // appKey, listener and zone are checked; context is passed through unchecked. Each
            // build creates a new GoogleIapServiceImpl.
            InternalLog.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            InternalLog.checkNotNull(listener, "Purchases updated listener cannot be null.");
            InternalLog.checkNotNull(zone, "Service zone cannot be null.");
            return new GoogleIapServiceImpl(context, appKey, listener, zone);
        }

        /**
         * 앱 키를 설정합니다.
         *
         * @param appKey 앱 키
         */
        @NonNull
        public GoogleIapServiceBuilder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 결제 갱신 이벤트 리스너를 설정합니다.
         *
         * @param listener 결제 갱신 이벤트 리스너
         */
        @NonNull
        public GoogleIapServiceBuilder setListener(@NonNull IapService.PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 서버 구분 값을 설정합니다.
         *
         * @param zone 서버 구분 값
         */
        @NonNull
        public GoogleIapServiceBuilder setZone(@NonNull ServiceZone zone) {
            this.zone = zone;
            return this;
        }

    }

}
