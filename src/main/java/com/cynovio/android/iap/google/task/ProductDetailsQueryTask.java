package com.cynovio.android.iap.google.task;

import android.util.Pair;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.log.PurchaseLogInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Returns a pair. The first list holds details for products that were found in the store and
 * allowed; the second holds every requested product that was not.
 */
class ProductDetailsQueryTask extends BaseGoogleIapTask<Pair<List<ProductDetails>, List<Product>>> {
    ProductDetailsQueryTask(GoogleBillingApi client, IapAccount account) {
        super(client, "QUERY_PRODUCTS", account);
    }

    private void logProductDetails(List<ProductDetails> productDetailsList, List<Product> invalidProductList) {
        IapLogger.debug("QueryProductsDetailsTask", "Product details query was successful."
                + "\nproductDetailsList: " + productDetailsList + "\ninvalidProductList: " + invalidProductList);

        final PurchaseLogInfo.Builder builder = PurchaseLogInfo.builder();
        builder.withProductDetails(productDetailsList);
        builder.withInvalidProducts(invalidProductList);
        PurchaseLogInfo result = builder.build();
        logInfo("QUERY_PRODUCTS_DETAILS", "Products details query was successful(" + productDetailsList.size() + " products).", result);
    }

    @Override
    public Pair<List<ProductDetails>, List<Product>> call() throws IapException {
        IapLogger.debug("QueryProductsDetailsTask", "Execute the products details query task.");

        // Retrieve product details from Google
        final List<Product> requestProducts = queryProductList();

        final Map<String, SkuDetails> productDetailsMap = new HashMap<>();
        // One store query runs per entry of getProductIds(), converted with toBillingProductType,
        // and each query sends every requested id. All results merge into one map keyed by SKU,
        // where a later entry replaces an earlier one with the same key.
        for (String productType : getProductIds()) {
            final String param = BillingSupport.Util.toBillingProductType(productType);
            final List<String> productIdList = new ArrayList<>();
            for (Product product : requestProducts) {
                productIdList.add(product.getProductId());
            }

            List<SkuDetails> productDetailsList = queryProductDetailsList(param, productIdList);
            for (SkuDetails productDetails : productDetailsList) {
                productDetailsMap.put(productDetails.getSku(), productDetails);
            }
        }

        final List<ProductDetails> validProductDetailsList = new ArrayList<>();
        final List<Product> invalidProductList = new ArrayList<>();

        for (Product requestProduct : requestProducts) {
            SkuDetails productDetails = productDetailsMap.get(requestProduct.getProductId());
            // A product is valid only when a store entry exists for its id, its type passes
            // isValidProductId, and isAvailable is true. Both lists keep the order of
            // queryProductList().
            if (productDetails != null && isValidProductId(requestProduct.getProductType()) && requestProduct.isAvailable()) {
                validProductDetailsList.add(createPurchaseInfo(requestProduct, productDetails));
            } else {
                invalidProductList.add(requestProduct);
            }
        }

        // Logs even when both lists are empty.
        logProductDetails(validProductDetailsList, invalidProductList);

        return new Pair<>(validProductDetailsList, invalidProductList);
    }
}
