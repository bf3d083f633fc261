package com.pridalio.android.gamebase.listener;

/**
 * A listener of the heartbeat; one that is also an ObserverListener gets its results.
 */
public interface HeartbeatListener {
}
