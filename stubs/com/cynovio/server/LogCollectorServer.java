// Stand-in for the SDK maker's log collector and logger settings servers (HTTP), on loopback.
// POST /<type>/log takes a JSON array of logs, keeps them and answers each by its transactionID;
// GET /<type>/<appKey>/logsconf serves the settings document given for that app key (404 if none).
// The SDK reaches it through com.cynovio.android.logger.api.LoggerUrlOverride.
// Run alone: java ... com.cynovio.server.LogCollectorServer [port]
package com.cynovio.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogCollectorServer extends LoopbackHttpServer<LogCollectorServer> {
    private final List<JSONObject> logs = new ArrayList<>();
    private final List<String> settingsRequests = new ArrayList<>();
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private volatile int failWithStatus;

    public LogCollectorServer(int port) throws IOException {
        super(port, "/");
    }

    /** The settings document served for the app key. */
    public void setSettings(String appKey, String json) {
        settings.put(appKey, json);
    }

    /** While not 0, every log request is answered with this HTTP status and kept nowhere. */
    public void setFailWithStatus(int status) {
        failWithStatus = status;
    }

    /** The app keys whose settings were asked for, in order. */
    public synchronized List<String> getSettingsRequests() {
        return new ArrayList<>(settingsRequests);
    }

    public synchronized List<JSONObject> getLogs() {
        return new ArrayList<>(logs);
    }

    /** Waits until a log with this field value has arrived; null after the timeout. */
    public synchronized JSONObject awaitLog(String field, String value, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (JSONObject log : logs) {
                if (value.equals(log.optString(field, null))) {
                    return log;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.length == 2 && "log".equals(path[1])) {
                if (failWithStatus != 0) {
                    reply(exchange, failWithStatus, "");
                    return;
                }
                reply(exchange, 200, receive(new JSONArray(readBody(exchange.getRequestBody()))).toString());
            } else if ("GET".equals(exchange.getRequestMethod()) && path.length == 3 && "logsconf".equals(path[2])) {
                synchronized (this) {
                    settingsRequests.add(path[1]);
                }
                String document = settings.get(path[1]);
                reply(exchange, document == null ? 404 : 200, document == null ? "" : document);
            } else {
                reply(exchange, 404, "");
            }
        } catch (JSONException e) {
            reply(exchange, 400, e.toString());
        }
    }

    private synchronized JSONObject receive(JSONArray batch) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = 0; i < batch.length(); i++) {
            JSONObject log = batch.getJSONObject(i);
            String transactionId = log.optString("transactionID", "");
            boolean accepted = !transactionId.isEmpty();
            if (accepted) {
                logs.add(log);
            }
            results.put(new JSONObject()
                    .put("transactionID", transactionId)
                    .put("resultCode", accepted ? 0 : 1)
                    .put("resultMessage", accepted ? "SUCCESS" : "transactionID is missing"));
        }
        notifyAll();
        return new JSONObject()
                .put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS"))
                .put("body", new JSONObject().put("data", new JSONObject().put("resultList", results)));
    }

    public static void main(String[] args) throws IOException {
        LogCollectorServer server = new LogCollectorServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("Log collector and settings stand-in at " + server.getBaseUrl());
    }
}
