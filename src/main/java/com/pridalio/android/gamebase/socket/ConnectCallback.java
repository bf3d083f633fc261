package com.pridalio.android.gamebase.socket;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * The result of a connect: null error once the socket is open.
 */
public interface ConnectCallback {
    void onResult(WebSocketConnection connection, GamebaseException exception);
}
