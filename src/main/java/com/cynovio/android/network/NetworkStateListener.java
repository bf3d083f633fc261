package com.cynovio.android.network;

import android.net.NetworkInfo;

public interface NetworkStateListener {
    /** The active network after a connectivity change; null when there is none. */
    void onChanged(NetworkInfo networkInfo);
}
