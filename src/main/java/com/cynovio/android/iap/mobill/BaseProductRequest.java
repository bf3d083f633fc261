package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A product request: everything is in the URL and there is no body.
 */
abstract class BaseProductRequest extends ApiRequest {
    BaseProductRequest(@NonNull String appKey, @Nullable String accessToken) {
        super(appKey, accessToken);
    }

    @Nullable
    @Override
    public String getBody() {
        return null;
    }
}
