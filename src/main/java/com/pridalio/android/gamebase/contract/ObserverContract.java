/*
 * Registers the game's observers (add one, remove one, remove all) and offers two ways to deliver:
 * publish takes a module's ObserverData, and notifyObservers takes an ObserverMessage.
 */
package com.pridalio.android.gamebase.contract;

import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverMessage;

/**
 * What ObserverManager does for the facade and the modules.
 */
public interface ObserverContract {
    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    void removeAllObservers();

    void publish(ObserverData data);

    void notifyObservers(ObserverMessage message);
}
