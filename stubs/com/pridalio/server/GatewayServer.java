/*
 * Stand-in for the game's Gamebase gateway server: a WebSocket server on loopback that answers the
 * SDK's request frames by apiId and echoes each X-TCGB-Transaction-Id, and sends server push
 * messages. It keeps its state (launching info, users, tokens, user meta data) in memory.
 * OkHttp's MockWebServer serves the WebSocket: each connection writes on its own writer thread.
 * Other parts add the handlers of their apiIds with handle(apiId, handler).
 */
package com.pridalio.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class GatewayServer extends WebSocketListener {
    /** The heartbeat answers of a user whose token is no longer valid, who is banned, or whose session ended elsewhere. */
    public static final int INVALID_TOKEN = -4010003;
    public static final int BANNED_MEMBER = -4010205;
    public static final int SESSION_ENDED = -4010204;

    /** One request frame, as the client's WebSocketClient.sendTransaction builds it. */
    public static final class Request {
        public final String productId;
        public final String apiId;
        public final String version;
        public final String appId;
        public final String transactionId;
        public final JSONObject parameters;
        public final JSONObject headers;
        public final JSONObject payload;

        Request(JSONObject frame) throws JSONException {
            productId = frame.optString("productId");
            apiId = frame.optString("apiId");
            version = frame.optString("version");
            appId = frame.optString("appId");
            parameters = frame.optJSONObject("parameters") != null ? frame.optJSONObject("parameters") : new JSONObject();
            headers = frame.optJSONObject("headers") != null ? frame.optJSONObject("headers") : new JSONObject();
            payload = new JSONObject(frame.optString("payload", "{}"));
            transactionId = headers.optString("X-TCGB-Transaction-Id", null);
        }
    }

    /** The answer to one request: success with a payload (JSON text), or a result code and message. */
    public static final class Reply {
        final boolean successful;
        final int resultCode;
        final String message;
        final String payload;
        final Map<String, Object> headerFields = new ConcurrentHashMap<>();

        private Reply(boolean successful, int resultCode, String message, String payload) {
            this.successful = successful;
            this.resultCode = resultCode;
            this.message = message;
            this.payload = payload;
        }

        public static Reply ok(String payload) {
            return new Reply(true, 0, "SUCCESS", payload);
        }

        public static Reply fail(int resultCode, String message) {
            return new Reply(false, resultCode, message, null);
        }

        /** A failure whose payload tells more (a ban, a mapping conflict's ticket...). */
        public static Reply fail(int resultCode, String message, String payload) {
            return new Reply(false, resultCode, message, payload);
        }

        /** Adds a field to the reply's header. */
        public Reply withHeader(String key, Object value) {
            headerFields.put(key, value);
            return this;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** Every request frame received, in order. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Access token to user id, of the users the gateway logged in. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** User id to the heartbeat result code that the user gets (BANNED_MEMBER, SESSION_ENDED...). */
    public final Map<String, Integer> userStates = new ConcurrentHashMap<>();
    /** User id to the last user meta data (presence) the game sent. */
    public final Map<String, JSONObject> userMeta = new ConcurrentHashMap<>();
    /** The payloads (paySeq, user meta data...) of the purchases the game reported complete, in order. */
    public final List<JSONObject> completedPurchases = new CopyOnWriteArrayList<>();

    /** The auth APIs: users, mappings, bans, transfer accounts. */
    public final AuthGatewayHandlers auth;

    private volatile JSONObject launchingInfo;
    private final MockWebServer server = new MockWebServer();
    /** The open connections, which push messages reach. */
    private final Set<WebSocket> connections = ConcurrentHashMap.newKeySet();

    /** A server on an ephemeral loopback port, answering launching as an app in service. */
    public GatewayServer() {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(GatewayServer.this);
            }
        });
        setLaunchingInfo(defaultLaunchingInfo(200, "In service"));
        auth = new AuthGatewayHandlers(this);
        handle("getLaunching", request -> Reply.ok(encrypt(launchingInfo.toString(), request.appId)));
        handle("getLaunchingStatus", request ->
                Reply.ok(new JSONObject().put("status", launchingInfo.getJSONObject("status")).toString()));
        handle("heartbeat", this::heartbeat);
        handle("setUserMeta", request -> {
            userMeta.put(request.parameters.optString("userId"), request.payload);
            return Reply.ok("{}");
        });
        handle("completePurchase", request -> {
            completedPurchases.add(request.payload);
            return Reply.ok("{}");
        });
    }

    /** The launching info with the given status: logging and the request filter lists included. */
    public static JSONObject defaultLaunchingInfo(int statusCode, String statusMessage) {
        try {
            return new JSONObject()
                    .put("status", new JSONObject().put("code", statusCode).put("message", statusMessage))
                    .put("sandbox", false)
                    .put("appTypeCode", "GAME")
                    .put("idpInfo", new JSONObject().put("guest", new JSONObject()))
                    .put("iapIdMap", new JSONObject())
                    .put("config", new JSONObject())
                    .put("tcgbForceRemoteSettings", new JSONObject().put("log", new JSONObject().put("policy", "SDK").put("reason", "default")))
                    .put("tcgbInnerCommonIndicator", new JSONObject().put("optionalPolicies", new JSONArray()).put("useFlag", false))
                    .put("encryptionInvalidCharacters", new JSONArray())
                    .put("encryptionCheckingKeywords", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setLaunchingInfo(JSONObject launchingInfo) {
        this.launchingInfo = launchingInfo;
    }

    public JSONObject getLaunchingInfo() {
        return launchingInfo;
    }

    /** Answers the apiId with the handler (replacing an earlier one). */
    public void handle(String apiId, Handler handler) {
        handlers.put(apiId, handler);
    }

    /** Starts the server; it listens when this returns. */
    public GatewayServer startAndWait() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    /** Closes the open connections as going away, then stops the server. */
    public void stop() throws IOException {
        for (WebSocket connection : connections) {
            connection.close(1001, "Going away");
        }
        server.shutdown();
    }

    /** The URL that the SDK's configuration points at. */
    public String getUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/lh";
    }

    /** Sends a server push message (e.g. "appKickout") to every connected client. */
    public void push(String name, String data, boolean enableAck) {
        try {
            final String message = new JSONObject().put("serverPush", new JSONObject()
                    .put("name", name).put("data", data).put("handlerType", "SERVER_PUSH")
                    .put("enableAck", enableAck)).toString();
            for (WebSocket connection : connections) {
                connection.send(message);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply heartbeat(Request request) {
        final String userId = tokens.get(request.headers.optString("X-TCGB-Access-Token"));
        if (userId == null || !userId.equals(request.parameters.optString("userId"))) {
            return Reply.fail(INVALID_TOKEN, "Invalid access token.");
        }
        final Integer state = userStates.get(userId);
        return state == null ? Reply.ok("{}") : Reply.fail(state, "User state " + state);
    }

    /** AES/CBC/PKCS5Padding under the first 16 bytes of SHA-256(key), a random IV before the cipher text, in Base64. */
    static String encrypt(String text, String key) throws Exception {
        final byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        final SecretKeySpec secret = new SecretKeySpec(
                MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 0, 16, "AES");
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv));
        final byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        final byte[] all = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(encrypted, 0, all, 16, encrypted.length);
        return Base64.getEncoder().encodeToString(all);
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        try {
            final Request request = new Request(new JSONObject(message));
            requests.add(request);
            final Handler handler = handlers.get(request.apiId);
            Reply reply;
            try {
                reply = handler == null ? Reply.fail(-4000404, "Unknown apiId " + request.apiId) : handler.handle(request);
            } catch (Exception e) {
                reply = Reply.fail(-5000000, String.valueOf(e.getMessage()));
            }
            final JSONObject frame = new JSONObject().put("header", new JSONObject()
                    .put("transactionId", request.transactionId)
                    .put("isSuccessful", reply.successful)
                    .put("resultCode", reply.resultCode)
                    .put("resultMessage", reply.message));
            for (Map.Entry<String, Object> field : reply.headerFields.entrySet()) {
                frame.getJSONObject("header").put(field.getKey(), field.getValue());
            }
            if (reply.payload != null) {
                frame.put("payload", reply.payload);
            }
            connection.send(frame.toString());
        } catch (JSONException e) {
            System.out.println("GatewayServer: unreadable frame " + message);
        }
    }

    @Override
    public void onOpen(WebSocket connection, Response response) {
        connections.add(connection);
    }

    /** Answers the client's close, as a WebSocket server does. */
    @Override
    public void onClosing(WebSocket connection, int code, String reason) {
        connection.close(code, null);
    }

    @Override
    public void onClosed(WebSocket connection, int code, String reason) {
        connections.remove(connection);
    }

    @Override
    public void onFailure(WebSocket connection, Throwable throwable, Response response) {
        connections.remove(connection);
    }
}
