package com.pridalio.android.gamebase.observer;

/**
 * Makes the request that delivers one ObserverData.
 */
public class ObserverDispatcher {
    public ObserverRequest createRequest(ObserverData data) {
        return new ObserverRequest(data);
    }
}
