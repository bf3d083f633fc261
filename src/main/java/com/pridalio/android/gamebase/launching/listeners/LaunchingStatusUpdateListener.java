package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Told of each launching status that polling receives.
 */
public interface LaunchingStatusUpdateListener {
    void onUpdate(LaunchingStatus status);
}
