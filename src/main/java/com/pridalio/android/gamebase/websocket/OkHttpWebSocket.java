/*
 * Adapts an OkHttp WebSocket to the WebSocketConnection interface. connect builds a new
 * OkHttpClient with the given connect timeout and fixed read and write timeouts, then opens the
 * socket with an inner listener. That listener runs on OkHttp's threads, keeps the connected flag
 * current and forwards open, text message, close and failure events to the single registered
 * Listener. Binary frames are dropped. setListener should come before connect so that early events
 * are not lost.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.socket.WebSocketConnection;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

class OkHttpWebSocket implements WebSocketConnection {
    private WebSocket webSocket;
    private String url;
    private boolean connected;
    /**
     * Both values are milliseconds (20000 = 20 s) and apply to every client that connect builds.
     * Only the connect timeout comes from the caller.
     */
    private long readTimeoutMillis = 20000L;
    private long writeTimeoutMillis = 20000L;
    private WebSocketConnection.Listener listener;

    /**
     * Each connect creates a fresh instance, and every event is reported with the outer object as
     * the connection.
     */
    private class OkHttpListener extends WebSocketListener {
        private OkHttpListener() {
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Logger.d("OkHttpWebSocket", "onClosed()");
            connected = false;
            if (listener != null) {
                listener.onDisconnected(OkHttpWebSocket.this, code, reason);
            }
        }

        /**
         * Answers a server-initiated close with a normal close through disconnect. connected stays
         * true until onClosed or onFailure arrives.
         */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Logger.d("OkHttpWebSocket", "onClosing");
            disconnect();
        }

        /**
         * A Throwable that is not an Exception, such as an Error, is wrapped in a new Exception
         * that carries only its message, so the listener always receives an Exception.
         */
        @Override
        public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
            Logger.d("OkHttpWebSocket", "onFailure(" + throwable.getMessage() + ")" + ", response: " + response);
            throwable.printStackTrace();

            connected = false;
            if (listener != null) {
                listener.onError(OkHttpWebSocket.this, throwable instanceof Exception ? (Exception) throwable : new Exception(throwable.getMessage()));
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String string) {
            Logger.d("OkHttpWebSocket", "onMessage()");
            if (listener != null) {
                listener.onMessage(OkHttpWebSocket.this, string);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString byteString) {
            // Binary messages are ignored.
        }

        /**
         * The flag is set before the listener is told, so isConnected already returns true inside
         * onConnected.
         */
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Logger.d("OkHttpWebSocket", "onOpen()" + ": " + webSocket);
            connected = true;
            if (listener != null) {
                listener.onConnected(OkHttpWebSocket.this);
            }
        }
    }

    /**
     * Must follow connect, because webSocket is only assigned there.
     */
    @Override
    public void send(String message) {
        Logger.d("OkHttpWebSocket", "send()");
        webSocket.send(message);
    }

    @Override
    public void setListener(WebSocketConnection.Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return "OkHttpWebSocket";
    }

    /**
     * The timeout is in milliseconds and covers only the connect phase. Each call replaces
     * webSocket and resets connected to false until the new socket reports onOpen.
     */
    @Override
    public void connect(String url, long timeout) {
        Logger.d("OkHttpWebSocket", "connect()");
        this.url = url;
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS);
        builder.writeTimeout(writeTimeoutMillis, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        connected = false;
        webSocket = client.newWebSocket(requestBuilder.build(), new OkHttpListener());

        // Release okhttp http client.
        client.dispatcher().executorService().shutdown();
    }

    /**
     * Sends close code 1000 (normal closure). connected is left unchanged here; it only drops when
     * OkHttp later reports onClosed or onFailure. Errors thrown by close are swallowed.
     */
    @Override
    public void disconnect() {
        Logger.d("OkHttpWebSocket", "disconnect()");
        if (webSocket != null) {
            try {
                webSocket.close(1000, "Goodbye!");
            } catch (Exception e) {
                // Ignore close failures.
            }
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }
}
