/*
 * Chooses the server base URL. A URL set in ApiUrlOverride wins; otherwise the service zone and
 * the alternate flag pick one of four constants.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.StringResources;

import java.net.MalformedURLException;
import java.net.URL;

class ServerUrls {
    /**
     * Each constant is assembled from two string parts by StringResources.combine when the class
     * loads.
     */
    private static final String FIRST_ZONE_URL =
            StringResources.combine("hts/apaaiipcodtatcm", "tp:/lh-p-a.lu.os.o");
    private static final String SECOND_ZONE_URL =
            StringResources.combine("hts/bt-p-a.lu.os.o", "tp:/eaaiipcodtatcm");
    private static final String DEFAULT_URL =
            StringResources.combine("hts/aiipcodtatcm", "tp:/p-a.lu.os.o");
    private static final String ALTERNATE_URL =
            StringResources.combine("hts/aiipacgl.osoe.e", "tp:/p-atc.sbtatvnnt");

    @NonNull
    static URL resolve(
            @NonNull ServiceZone serviceZone,
            boolean alternate
    ) throws MalformedURLException {
        URL overrideUrl = ApiUrlOverride.getOverrideUrl();
        if (overrideUrl != null) {
            return overrideUrl;
        }

        // new URL throws MalformedURLException if the combined text is not a valid URL.
        return new URL(baseUrlFor(serviceZone, alternate));
    }

    @NonNull
    private static String baseUrlFor(@NonNull ServiceZone serviceZone, boolean alternate) {
        if (ServiceZone.FIRST.equals(serviceZone)) {
            return FIRST_ZONE_URL;
        }

        if (ServiceZone.SECOND.equals(serviceZone)) {
            return SECOND_ZONE_URL;
        }

        // FIRST and SECOND return their own URL whatever the alternate flag says; any other zone
        // uses the flag to pick between the two remaining constants.
        return alternate ? ALTERNATE_URL : DEFAULT_URL;
    }
}
