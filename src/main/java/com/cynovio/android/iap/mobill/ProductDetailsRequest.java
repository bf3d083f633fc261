/*
 * Builds the URL for one store's product list; the URL is fixed in the constructor and this class
 * holds no body of its own.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

class ProductDetailsRequest extends BaseProductRequest {
    private final URL url;

    ProductDetailsRequest(
            @NonNull URL baseUrl,
            @NonNull String appKey,
            @NonNull String storeCode,
            @NonNull ProductDetailsQuery query
    ) throws MalformedURLException {
        super(appKey, query.getAccessToken());

        // Produces baseUrl/sdk/v2.1/products/storeCode?target=USE when only products in use are
        // wanted, otherwise target=ALL.
        Uri uri = Uri.parse(baseUrl.toString())
                .buildUpon()
                .appendPath("sdk").appendPath("v2.1")
                .appendPath("products").appendPath(storeCode)
                .appendQueryParameter("target", query.isUsingOnly() ? "USE" : "ALL")
                .build();
        this.url = new URL(uri.toString());
    }

    @Override
    public URL getUrl() {
        return this.url;
    }
}
