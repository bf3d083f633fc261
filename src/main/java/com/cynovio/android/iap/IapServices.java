package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 스토어 모듈의 결제 서비스를 만듭니다. 스토어 모듈은 클래스 이름으로 찾으므로 이 모듈은 스토어 모듈에
 * 의존하지 않습니다.
 */
public final class IapServices {

    private static final String GOOGLE_SERVICE = "com.cynovio.android.iap.google.GoogleIapService";

    private IapServices() {
    }

    /**
     * Google Play 결제 서비스를 만듭니다.
     *
     * @throws IllegalStateException 스토어 모듈이 없는 경우
     */
    @NonNull
    public static IapService newService(@NonNull IapConfig config) {
        try {
            Method factory = Class.forName(GOOGLE_SERVICE).getDeclaredMethod("newService", IapConfig.class);
            factory.setAccessible(true);
            return (IapService) factory.invoke(null, config);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The store module is not found: " + GOOGLE_SERVICE, e);
        }
    }
}
