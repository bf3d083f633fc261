package com.pridalio.android.gamebase.listener;

import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Gets the observer data that a module publishes.
 */
public interface ObserverListener {
    void onUpdate(ObserverData observerData);
}
