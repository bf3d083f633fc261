package com.pridalio.android.gamebase.observer;

/**
 * One published ObserverData, turned into the ObserverMessage that the callback gets.
 */
public class ObserverRequest {
    public interface ObserverCallback {
        void onMessage(ObserverMessage message);
    }

    private final ObserverData data;

    ObserverRequest(ObserverData data) {
        this.data = data;
    }

    public void execute(ObserverCallback callback) {
        callback.onMessage(new ObserverMessage(data.getType(), data.getData()));
    }
}
