package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

/**
 * A game's handler of Gamebase events (logged out, server push, observer, purchase, push...).
 */
public interface GamebaseEventHandler {
    void onEventHandler(GamebaseEventMessage message);
}
