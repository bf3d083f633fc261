/*
 * Holds one shared set of app and device facts. The values drawn from the configuration fall back
 * to fixed defaults until setConfiguration runs. The carrier and SIM values need the context given
 * to initialize, and without it they come back empty or as "ZZ". The store code starts as the
 * configuration's own and can be overridden later. Only setStoreCode notifies the registered
 * listeners. The device key is made once and then read back from the preferences.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.utils.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's and the device's facts that requests and the facade read: the configuration's app
 * id, API version, zone and store, the SDK version, the device, carrier and country codes.
 */
public final class GamebaseSystemInfo {
    /**
     * Told when a value of the system info changes (e.g. "storeCode").
     */
    public interface OnSystemInfoListener {
        void onSystemInfoChanged(String key, Object value);
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final GamebaseSystemInfo instance = new GamebaseSystemInfo();

    /**
     * Iteration in setStoreCode runs over a snapshot, so a listener that adds listeners or clears
     * them while being notified does not disturb the loop; adding the same listener twice keeps
     * one entry.
     */
    private final Set<OnSystemInfoListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Stays null until initialize runs; getTelephonyManager checks it before use.
     */
    private Context context;
    private GamebaseLanguage gamebaseLanguage;
    private GamebaseConfiguration configuration;
    private String storeCode;

    public static GamebaseSystemInfo getInstance() {
        return instance;
    }

    public void initialize(Context context, GamebaseLanguage gamebaseLanguage) {
        this.context = context;
        this.gamebaseLanguage = gamebaseLanguage;
    }

    /**
     * The configuration must not be null; its store code replaces the current one without telling
     * the listeners, unlike setStoreCode.
     */
    public void setConfiguration(GamebaseConfiguration configuration) {
        this.configuration = configuration;
        this.storeCode = configuration.getStoreCode();
    }

    public void addOnSystemInfoListener(OnSystemInfoListener listener) {
        listeners.add(listener);
    }

    public void removeAllOnSystemInfoListener() {
        listeners.clear();
    }

    public GamebaseLanguage getGamebaseLanguage() {
        return gamebaseLanguage;
    }

    public String getAppId() {
        return configuration == null ? null : configuration.getAppId();
    }

    public String getServerApiVersion() {
        // Before any configuration is set, requests use the build's version tag and the "real"
        // zone.
        return configuration == null ? BuildConfig.versionTag : configuration.getServerApiVersion();
    }

    public String getZoneType() {
        return configuration == null ? "real" : configuration.getZoneType();
    }

    /**
     * The gateway URLs of the configured zone (BuildConfig).
     */
    public List<String> getServerUrlList() {
        // The zone is lower-cased with Locale.ROOT, so "ALPHA" and "Alpha" both pick the alpha
        // URLs; "real" and every other value fall to the default list.
        switch (getZoneType().toLowerCase(Locale.ROOT)) {
            case "alpha":
                return Arrays.asList(BuildConfig.alphaServerUrls);
            case "beta":
                return Arrays.asList(BuildConfig.betaServerUrls);
            default:
                return Arrays.asList(BuildConfig.serverUrls);
        }
    }

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
        // The field is set before the loop, so a listener that calls getStoreCode sees the new
        // value.
        for (OnSystemInfoListener listener : listeners) {
            listener.onSystemInfoChanged("storeCode", storeCode);
        }
    }

    public String getSDKVersion() {
        return SdkVersion.version;
    }

    /**
     * A random id made on first use and kept in the preferences.
     */
    public synchronized String getDeviceKey() {
        // The method is synchronized, so two first calls at once on this instance cannot store two
        // different keys; a stored empty string is treated as absent and replaced.
        String deviceKey = PreferencesUtil.getString(PreferenceKeys.deviceKeyName, null);
        if (StringUtil.isEmpty(deviceKey)) {
            deviceKey = UUID.randomUUID().toString();
            PreferencesUtil.putString(PreferenceKeys.deviceKeyName, deviceKey);
        }
        return deviceKey;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsCodeForGamebaseServer() {
        return "AOS";
    }

    private TelephonyManager getTelephonyManager() {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getCarrierName() {
        final TelephonyManager manager = getTelephonyManager();
        // Returns an empty string rather than null when no context was given.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    public String getCarrierCode() {
        final TelephonyManager manager = getTelephonyManager();
        return manager == null ? "" : manager.getSimOperator();
    }

    public String getCountryCodeOfUSIM() {
        final TelephonyManager manager = getTelephonyManager();
        final String country = manager == null ? null : manager.getSimCountryIso();
        // SIM ISO codes come lower-case and are upper-cased here, so "kr" becomes "KR"; a missing
        // SIM or missing context gives "ZZ".
        return StringUtil.isEmpty(country) ? "ZZ" : country.toUpperCase(Locale.ROOT);
    }

    public String getCountryCodeOfDevice() {
        final String country = Locale.getDefault().getCountry();
        return StringUtil.isEmpty(country) ? "ZZ" : country.toUpperCase(Locale.ROOT);
    }

    /**
     * The USIM's country, else the device's.
     */
    public String getCountryCode() {
        final String usimCountry = getCountryCodeOfUSIM();
        // "ZZ" marks an unknown SIM country: a SIM giving "ZZ" on a device with locale country
        // "US" yields "US".
        return "ZZ".equals(usimCountry) ? getCountryCodeOfDevice() : usimCountry;
    }

    public String getDeviceLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
