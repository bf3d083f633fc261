// Stand-in for the SDK maker's push token server (HTTP), on loopback. It keeps, in memory per app key,
// the device tokens that are registered, each with its user, push type, device locale and the user's
// agreement (notifications, advertisements, advertisements at night), and answers:
//   POST /push/v1/appkeys/{appKey}/tokens                      register (or update) a token
//   GET  /push/v1/appkeys/{appKey}/tokens?userId=..&token=..   the token registered for that user
// in the envelope {"header":{"isSuccessful","resultCode","resultMessage"},"token":{...}}.
// The SDK reaches it through com.cynovio.android.push.PushUrlOverride.
// Run alone: java ... com.cynovio.server.PushServer [port]
package com.cynovio.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PushServer extends LoopbackHttpServer<PushServer> {
    private static final String PREFIX = "/push/v1/appkeys/";
    private final Map<String, JSONObject> tokens = new HashMap<>();

    public PushServer(int port) throws IOException {
        super(port, PREFIX);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        JSONObject answer;
        try {
            synchronized (this) {
                if (path.length != 2 || !"tokens".equals(path[1])) {
                    answer = header(false, 404, "Unknown path");
                } else if ("POST".equals(exchange.getRequestMethod())) {
                    answer = register(path[0], new JSONObject(readBody(exchange.getRequestBody())));
                } else {
                    answer = query(path[0], parseQuery(exchange.getRequestURI().getRawQuery()));
                }
            }
        } catch (JSONException e) {
            answer = header(false, 400, e.toString());
        }
        reply(exchange, 200, answer.toString());
    }

    private JSONObject register(String appKey, JSONObject request) throws JSONException {
        for (String field : new String[]{"pushType", "token", "userId", "country", "language", "timeZone"}) {
            if (request.optString(field).isEmpty()) {
                return header(false, 400, field + " is missing");
            }
        }
        JSONObject token = new JSONObject(request.toString()).put("updateDateTime", System.currentTimeMillis());
        tokens.put(appKey + "/" + request.getString("token"), token);
        return header(true, 0, "SUCCESS").put("token", token);
    }

    private JSONObject query(String appKey, Map<String, String> query) throws JSONException {
        JSONObject token = tokens.get(appKey + "/" + query.get("token"));
        if (token == null || !token.getString("userId").equals(query.get("userId"))) {
            return header(false, 404, "The token is not registered for the user.");
        }
        return header(true, 0, "SUCCESS").put("token", token);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    query.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static JSONObject header(boolean successful, int code, String message) {
        return new JSONObject(Map.of("header", Map.of("isSuccessful", successful, "resultCode", code, "resultMessage", message)));
    }

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("Push server stand-in at " + server.getBaseUrl());
    }
}
