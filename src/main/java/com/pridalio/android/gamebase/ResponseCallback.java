package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.socket.WebSocketConnection;

/**
 * The reply to one gateway request: the response, or the transport error.
 */
public interface ResponseCallback {
    void onResponse(WebSocketConnection socket, ApiResponse response, GamebaseException exception);
}
