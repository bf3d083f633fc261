package com.cynovio.android.iap.converter;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * SDK 상품 유형을 IAP 서버의 상품 유형 이름으로 바꿉니다. 서버는 같은 이름을 대문자로 씁니다.
 */
public final class ProductTypeConverter {

    private ProductTypeConverter() {
    }

    @Nullable
    public static String toMobillProductType(@Nullable String productType) {
        return productType != null ? productType.toUpperCase(Locale.US) : null;
    }
}
