package com.cynovio.android.crash;

/**
 * Catches one kind of crash once started.
 */
public interface EventHandler {
    void start();
}
