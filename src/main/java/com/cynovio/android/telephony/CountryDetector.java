package com.cynovio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Carrier and country from the SIM and the mobile network; empty when there is neither.
 */
public final class CountryDetector {
    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    /** The SIM's country first, then the network's; e.g. "kr". */
    public static String getCountryCode(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        if (manager == null) {
            return "";
        }
        String country = manager.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = manager.getNetworkCountryIso();
        }
        return country == null ? "" : country;
    }

    private CountryDetector() {
    }
}
