/*
 * Product with store pricing added. The base fields are copied from an existing Product, and the
 * price, currency, display price and description are stored as given.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * 스토어 가격 정보를 더한 상품 정보입니다.
 */
public class ProductDetails extends Product {

    /**
     * Price in millionths of the currency unit, kept as a long so the exact value stays available.
     */
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String localizedPrice;
    private final String description;

    public ProductDetails(@NonNull Product product, long priceAmountMicros, String priceCurrencyCode,
                          String localizedPrice, String description) {
        super(product);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.localizedPrice = localizedPrice;
        this.description = description;
    }

    /**
     * 가격(마이크로 단위를 통화 단위로 바꾼 값)입니다. 1990000 마이크로는 1.99입니다.
     */
    public float getPrice() {
        // Divides in float, which keeps only about seven significant digits, so an amount such as
        // 123456789000 micros reads back approximately.
        return priceAmountMicros / 1_000_000f;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * 스토어가 통화 기호와 함께 표시하는 가격 문자열입니다.
     */
    public String getLocalizedPrice() {
        return localizedPrice;
    }

    @Override
    public String getDescription() {
        // Returns the store description passed in, replacing the base class's null.
        return description;
    }

    @NonNull
    @Override
    public String toString() {
        return "ProductDetails(" + getProductId() + ", " + getProductType() + ", "
                + localizedPrice + ", " + priceAmountMicros + " " + priceCurrencyCode + ")";
    }
}
