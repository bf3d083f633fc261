// Stand-in for the web pages that the Gamebase web views open: the image notice pages, the terms
// page, the customer center and the community. Plain HTML on loopback; the links of each page use
// the gamebase:// schemes that the SDK handles:
//   /imagenotice/popup?id=N     click, never show today, close
//   /imagenotice/rolling?ids=.. a click link per page (&id=N), never show today, close
//   /terms?contents=1,2         agree to the listed contents (gamebase://terms?agreed=1,2)
//   /contact, /community        plain pages
//   /appleid/login              the Apple ID sign-in: its link hands a new Apple ID token back
package com.pridalio.server;

import com.cynovio.server.LoopbackHttpServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class GamebasePageServer extends LoopbackHttpServer<GamebasePageServer> {

    public GamebasePageServer(int port) throws IOException {
        super(port, "/");
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        final StringBuilder links = new StringBuilder();
        switch (path) {
            case "/imagenotice/popup":
                links.append(link("gamebase://imagenotice?action=click", "Open"));
                links.append(link("gamebase://imagenotice?action=nevershowtoday", "Don't show again today"));
                links.append(link("gamebase://dismiss", "Close"));
                break;
            case "/imagenotice/rolling":
                for (String id : parameter(query, "ids").split(",")) {
                    links.append(link("gamebase://imagenotice?action=click&id=" + id, "Notice " + id));
                }
                links.append(link("gamebase://imagenotice?action=nevershowtoday", "Don't show again today"));
                links.append(link("gamebase://dismiss", "Close"));
                break;
            case "/terms":
                links.append(link("gamebase://terms?agreed=" + parameter(query, "contents"), "Agree"));
                break;
            case "/appleid/login":
                links.append(link("gamebase://login?token=appleid-" + java.util.UUID.randomUUID(), "Sign in with Apple"));
                break;
            case "/contact":
            case "/community":
                links.append("<p>").append(path.substring(1)).append("</p>");
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        final byte[] body = ("<html><body>" + links + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    private static String parameter(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }
}
