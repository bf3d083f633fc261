/*
 * Static helpers over the system connectivity service. One reads the active network's type now,
 * and the other reports every later connectivity change to a listener. Both use the same lookup,
 * which gives null when there is no service or no active network.
 */
package com.cynovio.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkStateUtils {
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as having no active network, so callers get null instead of a
        // crash.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** ConnectivityManager.TYPE_* of the active network, or -1 when there is none. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info == null ? -1 : info.getType();
    }

    /** Calls the listener with the active network on every connectivity change. */
    @SuppressWarnings("deprecation")
    public static void registerListener(Context context, final NetworkStateListener listener) {
        // Registering on the application context keeps the receiver from holding on to the caller,
        // such as an Activity.
        final Context appContext = context.getApplicationContext();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The network is looked up again on each broadcast rather than taken from the
                // intent, so the listener gets null once connectivity is gone.
                listener.onChanged(getActiveNetwork(appContext));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private NetworkStateUtils() {
    }
}
