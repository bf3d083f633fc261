package com.pridalio.android.gamebase.protocol;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.socket.WebSocketConnection;

/**
 * Told when the client moved to another server URL, or ran out of them.
 */
public interface ReconnectListener {
    void onReconnected(WebSocketConnection connection);

    void onReconnectFailed(GamebaseException exception, int urlIndex);
}
