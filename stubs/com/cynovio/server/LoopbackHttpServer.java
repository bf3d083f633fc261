// The part that the HTTP stand-in servers share: a JDK HTTP server on loopback, on the given port (0: any free one).
package com.cynovio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public abstract class LoopbackHttpServer<T extends LoopbackHttpServer<T>> {
    private final HttpServer server;

    protected LoopbackHttpServer(int port, String path) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(path, this::handle);
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    @SuppressWarnings("unchecked")
    public T start() {
        server.start();
        return (T) this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
