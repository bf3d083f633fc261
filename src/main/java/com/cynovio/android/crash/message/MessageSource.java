package com.cynovio.android.crash.message;

import com.cynovio.android.Sdk;

/**
 * The crash reporter's source of the current user: once started, its value is the user id that
 * the core SDK holds.
 */
public abstract class MessageSource {
    private volatile boolean enabled;

    protected abstract void onMessage(String message);

    public void start() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getValue() {
        return Sdk.getUserId();
    }
}
