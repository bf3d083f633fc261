package com.pridalio.android.gamebase.launchingcore;

/**
 * Provides user identity for launching requests.
 */
public interface LaunchingUserProvider {
    /**
     * These values are read again each time a launching request is built.
     */
    String getDeviceId();
    String getUserId();

    long getAccountNo();
}
