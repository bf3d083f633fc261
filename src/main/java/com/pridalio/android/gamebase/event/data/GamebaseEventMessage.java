package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * One event: its category (e.g. "loggedOut", "serverPushAppKickout", "observerHeartbeat") and
 * its data as JSON text.
 */
public class GamebaseEventMessage extends ValueObject {
    public final String category;
    public final String data;

    public GamebaseEventMessage(String category, String data) {
        this.category = category;
        this.data = data;
    }
}
