package com.pridalio.android.gamebase.serverpush;

/**
 * A listener of the gateway's server push messages.
 */
public interface ServerPushEvent {
    void onReceive(ServerPushData data);
}
