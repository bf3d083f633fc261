/*
 * Holds one URL shared across the process. When it is set, ServerUrls.resolve returns it instead
 * of any zone URL; passing null clears it.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

public class ApiUrlOverride {
    private static URL overrideUrl;

    @Nullable
    public static URL getOverrideUrl() {
        return overrideUrl;
    }

    /**
     * The string is parsed before anything is stored, so a malformed URL throws and leaves the
     * current override unchanged.
     */
    public static void setOverrideUrl(@Nullable String url) throws MalformedURLException {
        ApiUrlOverride.setOverrideUrl(url != null ? new URL(url) : null);
    }

    public static void setOverrideUrl(@Nullable URL url) {
        ApiUrlOverride.overrideUrl = url;
    }
}
