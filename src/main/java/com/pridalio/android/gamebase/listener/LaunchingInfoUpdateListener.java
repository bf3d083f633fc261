package com.pridalio.android.gamebase.listener;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * Told of each launching info that the launching module receives.
 */
public interface LaunchingInfoUpdateListener {
    void onLaunchingInfoUpdate(LaunchingInfo launchingInfo);
}
