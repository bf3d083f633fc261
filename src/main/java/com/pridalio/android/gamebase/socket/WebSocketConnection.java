/*
 * The connection contract that WebSocketClient drives. It takes a listener for connect, message,
 * error and disconnect events, then connect with a URL and timeout in milliseconds, then send and
 * disconnect.
 */
package com.pridalio.android.gamebase.socket;

/**
 * A WebSocket connection (OkHttpWebSocket) as WebSocketClient drives it.
 */
public interface WebSocketConnection {
    interface Listener {
        void onConnected(WebSocketConnection connection);

        void onMessage(WebSocketConnection connection, String message);

        void onError(WebSocketConnection connection, Exception exception);

        void onDisconnected(WebSocketConnection connection, int code, String reason);
    }

    String getName();

    void setListener(Listener listener);

    void connect(String url, long timeoutMillis);

    void send(String message);

    void disconnect();

    String getUrl();

    boolean isConnected();
}
