/*
 * Immutable product record from the IAP server. A product the server did not list is still
 * represented, with null seq, name and type, available set to false and a non-zero response code.
 * Callers should therefore check isSuccess before using the other fields. Subclasses copy a base
 * product through the protected copy constructor and may override getDescription.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * IAP 서버에 등록된 상품 정보입니다. 서버 조회에 실패한 상품은 실패 응답 코드를 가집니다.
 */
public class Product {

    private final String productId;
    private final String productSeq;
    private final String productName;
    private final String productType;
    private final boolean available;
    /**
     * 0 means the server returned this product; any other value is a failure code, such as 3005
     * for not found.
     */
    private final int responseCode;

    public Product(String productId, String productSeq, String productName,
                   String productType, boolean available, int responseCode) {
        this.productId = productId;
        this.productSeq = productSeq;
        this.productName = productName;
        this.productType = productType;
        this.available = available;
        this.responseCode = responseCode;
    }

    /**
     * Lets a subclass such as ProductDetails extend an existing product, with all six fields
     * copied.
     */
    protected Product(@NonNull Product product) {
        this(product.productId, product.productSeq, product.productName,
                product.productType, product.available, product.responseCode);
    }

    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getProductSeq() {
        return productSeq;
    }

    @Nullable
    public String getProductName() {
        return productName;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * 서버에서 사용 중(USE)인 상품인지 여부입니다.
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * 스토어가 주는 상품 설명입니다. 스토어에 없는 상품은 {@code null}입니다.
     */
    @Nullable
    public String getDescription() {
        // Base products carry no store data, so this is always null here; ProductDetails overrides
        // it.
        return null;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == IapStatus.SUCCESS_CODE;
    }

    @NonNull
    @Override
    public String toString() {
        return "Product(" + productId + ", " + productType + ", available: " + available
                + ", responseCode: " + responseCode + ")";
    }
}
