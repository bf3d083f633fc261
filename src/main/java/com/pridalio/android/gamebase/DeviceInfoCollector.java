/*
 * Answers network questions through one process-wide instance, using the Context given to
 * initialize. Before initialize, every query reports no network: false, TYPE_NOT or "not". Each
 * call reads the state afresh through NetworkManager.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.net.NetworkInfo;

import com.pridalio.android.gamebase.base.NetworkManager;

/**
 * The device's network state for Gamebase.Network.
 */
public final class DeviceInfoCollector {
    public static final int TYPE_NOT = -1;

    private static final DeviceInfoCollector instance = new DeviceInfoCollector();

    private Context context;

    public static DeviceInfoCollector getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public boolean isNetworkConnected() {
        return context != null && NetworkManager.isConnected(context);
    }

    /**
     * The ConnectivityManager type of the active network, TYPE_NOT when there is none.
     */
    @SuppressWarnings("deprecation")
    public int getNetworkType() {
        final NetworkInfo info = context == null ? null : NetworkManager.getActiveNetworkInfo(context);
        // A network that is present but not connected counts as none, so a network that is still
        // connecting reports TYPE_NOT rather than its type. The name method below applies the same
        // rule.
        return info == null || !info.isConnected() ? TYPE_NOT : info.getType();
    }

    @SuppressWarnings("deprecation")
    public String getNetworkTypeName() {
        final NetworkInfo info = context == null ? null : NetworkManager.getActiveNetworkInfo(context);
        return info == null || !info.isConnected() ? "not" : info.getTypeName();
    }
}
