/*
 * Fans each server push message out to the SDK's internal listeners first, then to the game's
 * ServerPushEvents, then to the event handlers as a JSON message. Keeping the two sets apart lets
 * the SDK clear its own listeners without dropping the game's, and the reverse. Both sets are
 * copy-on-write, so a receiver can add or remove entries while being notified. The
 * launchingInfoListener field re-queries the launching status each time the app returns to the
 * foreground.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.ApplicationStateMonitor;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.utils.StringUtil;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the gateway's server push messages to the SDK's listeners (the internal report), the
 * game's ServerPushEvents and its event handlers ("serverPush" + the push name).
 */
public final class ReportManager {
    private static final String TAG = "ReportManager";
    private static final ReportManager instance = new ReportManager();

    /**
     * Internal receivers, emptied by clearListeners.
     */
    private final Set<ServerPushEvent> listeners = new CopyOnWriteArraySet<>();
    /**
     * The game's receivers, managed separately by the add and remove methods below.
     */
    private final Set<ServerPushEvent> serverPushEvents = new CopyOnWriteArraySet<>();

    /**
     * Back in the foreground, the launching status is asked again.
     */
    public final ApplicationStateMonitor.Listener launchingInfoListener = new ApplicationStateMonitor.Listener() {
        @Override
        public void onEnterForeground() {
            // Skipped when Gamebase is not initialized; the status that comes back is only logged.
            if (Gamebase.isInitialized()) {
                GamebaseCore.getInstance().requestLaunchingStatus((status, exception) ->
                        Logger.d(TAG, "Launching status in foreground: " + status));
            }
        }

        @Override
        public void onEnterBackground() {
        }
    };

    public static ReportManager getInstance() {
        return instance;
    }

    public void addListener(ServerPushEvent listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void addServerPushEvent(ServerPushEvent serverPushEvent) {
        serverPushEvents.add(serverPushEvent);
    }

    public void removeServerPushEvent(ServerPushEvent serverPushEvent) {
        serverPushEvents.remove(serverPushEvent);
    }

    public void removeAllServerPushEvent() {
        serverPushEvents.clear();
    }

    public void notifyServerPush(ServerPushData data) {
        Logger.d(TAG, "notifyServerPush(" + data.name + ")");
        for (ServerPushEvent listener : listeners) {
            listener.onReceive(data);
        }
        for (ServerPushEvent serverPushEvent : serverPushEvents) {
            serverPushEvent.onReceive(data);
        }
        final JSONObject eventData = new JSONObject();
        // If storing the extras fails, the message is still sent with the JSON built so far.
        try {
            eventData.put("extras", data.data);
        } catch (Exception ignored) {
        }
        // The event name is "serverPush" joined to data.name after
        // StringUtil.upperCaseFirstCharacter.
        GamebaseEventHandlerManager.dispatchEvent(new GamebaseEventMessage(
                "serverPush" + StringUtil.upperCaseFirstCharacter(data.name), eventData.toString()));
    }
}
