/*
 * Holds the game's handlers in one static set shared by the whole process; dispatchEvent hands
 * each message to them in the order they were added.
 */
package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The game's event handlers; every event goes to each of them.
 */
public final class GamebaseEventHandlerManager {
    private static final String TAG = "GamebaseEventHandlerManager";
    /**
     * Copy-on-write: dispatch walks a snapshot, so handlers added or removed during an event
     * affect only later events, and a duplicate handler is kept once.
     */
    private static final Set<GamebaseEventHandler> handlers = new CopyOnWriteArraySet<>();

    private GamebaseEventHandlerManager() {
    }

    public static void addEventHandler(GamebaseEventHandler handler) {
        if (handler == null) {
            Logger.w(TAG, "The event handler can not be null.");
            return;
        }
        handlers.add(handler);
    }

    public static void removeEventHandler(GamebaseEventHandler handler) {
        handlers.remove(handler);
    }

    public static void removeAllEventHandler() {
        handlers.clear();
    }

    public static void dispatchEvent(GamebaseEventMessage message) {
        Logger.d(TAG, "dispatchEvent(" + message.category + ")");
        for (GamebaseEventHandler handler : handlers) {
            // A handler that throws an Exception is logged and skipped, so the rest still get the
            // event.
            try {
                handler.onEventHandler(message);
            } catch (Exception e) {
                Logger.w(TAG, "Exception from an event handler: " + e.getMessage());
            }
        }
    }
}
