package com.pridalio.android.gamebase.event;

/**
 * Told of the core's events, such as the result of initialize.
 */
public interface CoreEventListener {
    void onEvent(Object event);
}
