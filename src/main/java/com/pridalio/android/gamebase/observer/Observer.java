package com.pridalio.android.gamebase.observer;

/**
 * A game's observer of Gamebase status messages (heartbeat, launching, network...).
 */
public interface Observer {
    void onUpdate(ObserverMessage message);
}
