/*
 * Stand-in for the game's Gamebase gateway server: a WebSocket server on loopback that answers the
 * SDK's request frames by apiId and echoes each X-TCGB-Transaction-Id, and sends server push
 * messages. It keeps its state (launching info, users, tokens, user meta data) in memory.
 * Other parts add the handlers of their apiIds with handle(apiId, handler).
 */
package com.pridalio.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GatewayServer extends WebSocketServer {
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
    private final CountDownLatch started = new CountDownLatch(1);

    /** A server on an ephemeral loopback port, answering launching as an app in service. */
    public GatewayServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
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

    /** Starts the server and waits until it listens. */
    public GatewayServer startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("The gateway did not start.");
        }
        return this;
    }

    /** The URL that the SDK's configuration points at. */
    public String getUrl() {
        return "ws://127.0.0.1:" + getPort() + "/lh";
    }

    /** Sends a server push message (e.g. "appKickout") to every connected client. */
    public void push(String name, String data, boolean enableAck) {
        try {
            broadcast(new JSONObject().put("serverPush", new JSONObject()
                    .put("name", name).put("data", data).put("handlerType", "SERVER_PUSH")
                    .put("enableAck", enableAck)).toString());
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
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket connection, Exception exception) {
        System.out.println("GatewayServer: " + exception);
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
