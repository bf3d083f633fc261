package com.cynovio.android.push;

import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Process-wide base URL override of the push server; setting null clears it.
 */
public class PushUrlOverride {
    private static URL overrideUrl;

    @Nullable
    public static URL getOverrideUrl() {
        return overrideUrl;
    }

    /**
     * A malformed string throws before assignment, so the current override stays unchanged.
     */
    public static void setOverrideUrl(@Nullable String url) throws MalformedURLException {
        overrideUrl = url != null ? new URL(url) : null;
    }
}
