/*
 * Sends JSON API requests over one WebSocketConnection and routes each text reply by transaction
 * id to its pending callback. Messages flagged as server push go to GamebaseWebSocket instead.
 * Every send runs through a single-thread executor that first ensures a connection; a one-permit
 * semaphore allows only one connect attempt at a time and is released when that attempt succeeds
 * or fails. An unknown-host failure retries the next url in the list until the list runs out. Any
 * disconnect or error fails all pending callbacks. String parameters are filtered against keyword
 * and invalid-character lists, loaded in the background from a bundled file and replaceable by
 * launching info.
 */
package com.pridalio.android.gamebase.websocket;

import android.content.Context;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.crypto.EncryptHelperKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.ApiRequest;
import com.pridalio.android.gamebase.ApiResponse;
import com.pridalio.android.gamebase.protocol.ReconnectListener;
import com.pridalio.android.gamebase.ResponseCallback;
import com.pridalio.android.gamebase.socket.ConnectCallback;
import com.pridalio.android.gamebase.socket.WebSocketConnection;
import com.pridalio.android.gamebase.stringsource.StringSourceFactory;
import com.pridalio.android.gamebase.util.EncryptUtilKt;
import com.pridalio.android.gamebase.utils.StringUtil;
import com.pridalio.android.gamebase.utils.TaskUtil;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {
    private static final String TAG = "WebSocketClient";
    /**
     * Domain for every GamebaseError raised in this class.
     */
    private static final String ERROR_DOMAIN = "com.pridalio.android.gamebase.websocket.WebSocketClient";

    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_API_ID = "apiId";
    private static final String KEY_VERSION = "version";
    private static final String KEY_PARAMETERS = "parameters";
    private static final String KEY_PAYLOAD = "payload";
    private static final String KEY_HEADERS = "headers";
    /**
     * Carries the transaction id in the request headers. Replies are matched back to callbacks
     * through the same id.
     */
    private static final String KEY_HEADER_TRANSACTION_ID = "X-TCGB-Transaction-Id";

    private final Context context;
    private final List<String> urls;

    private final WebSocketConnection socket;
    /**
     * The one listener instance, registered on the socket in the constructor. waitForDisconnect
     * also calls it directly to fail pending requests.
     */
    private final WebSocketConnection.Listener socketListener = new SocketEventListener();

    // Runs connect and send work one at a time.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // NOTE : Key is api tracking Key(aka. transaction id), Value is tracking callback method.
    private final Map<String, ResponseCallback> pendingRequests = new ConcurrentHashMap<>();

    /**
     * One permit. connectInternal takes it, and it is given back either on an early exit there or
     * later by onConnected or notifyConnectFailure. A second connect therefore waits on the
     * executor thread until the first one resolves.
     */
    private final Semaphore connectSemaphore = new Semaphore(1);
    /**
     * Guards connectCallback and every call made into the socket.
     */
    private final Object stateLock = new Object();

    /**
     * Callback of the connect attempt in flight. It is set under stateLock just before
     * socket.connect and cleared by whichever of onConnected or notifyConnectFailure runs first.
     */
    private ConnectCallback connectCallback;
    private ReconnectListener reconnectListener;

    /**
     * Position in urls of the current attempt. Each connect resets it to 0, and each unknown-host
     * error advances it by one.
     */
    private int urlIndex = 0;
    /**
     * Set only while an unknown-host retry is running, so onConnected knows to report
     * onReconnected.
     */
    private boolean reconnecting = false;

    /**
     * Copy-on-write lists, so filterParameters iterates a snapshot while the lists are cleared and
     * refilled on another thread.
     */
    private final List<String> invalidCharacters = new CopyOnWriteArrayList<>();
    private final List<String> checkingKeywords = new CopyOnWriteArrayList<>();
    /**
     * Set when the bundled-list load attempt ends, whether it succeeded or not.
     */
    private boolean parameterCheckReady = false;

    /**
     * The listener is registered before any connect can happen. Until the background load
     * finishes, both lists may be empty, and filterParameters then keeps every value.
     */
    private WebSocketClient(Context context, List<String> urls, WebSocketConnection socket) {
        this.context = context;
        this.urls = urls;
        this.socket = socket;
        this.socket.setListener(socketListener);

        loadParameterCheckListAsync(context);
    }

    /**
     * urls has no default and must be set. A missing socket falls back to OkHttpWebSocket.
     */
    public static final class Builder {
        List<String> urls;
        WebSocketConnection socket;
        Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSocket(WebSocketConnection socket) {
            this.socket = socket;
            return this;
        }

        public Builder setUrls(List<String> urls) {
            this.urls = urls;
            return this;
        }

        public WebSocketClient build() {
            if (socket == null) {
                socket = new OkHttpWebSocket();
            }

            return new WebSocketClient(context, urls, socket);
        }
    }

    private class SocketEventListener implements WebSocketConnection.Listener {
        @Override
        public void onConnected(WebSocketConnection connection) {
            Logger.d(TAG, "[" + connection.getName() + "] onConnected");

            // onReconnected fires only after an unknown-host retry to a later url succeeds, never
            // on a first connect.
            if (reconnecting) {
                if (reconnectListener != null) {
                    reconnectListener.onReconnected(connection);
                }
                reconnecting = false;
            }

            // Only the first result of a connect attempt reaches its callback, and the permit is
            // released at that moment. When no callback is pending, nothing else happens.
            synchronized (stateLock) {
                if (connectCallback != null) {
                    connectCallback.onResult(connection, null);
                    connectCallback = null;
                    connectSemaphore.release();
                }
            }
        }

        @Override
        public void onMessage(WebSocketConnection connection, String message) {
            Logger.d(TAG, "[" + connection.getName() + "] onMessage(" + message + ")");

            // A message that is not valid JSON is logged and dropped, and no pending callback is
            // failed.
            try {
                final ApiResponse response = new ApiResponse(message);
                if (response.isServerPush()) {
                    handleServerPush(connection, response);
                } else {
                    handleResponse(connection, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void handleServerPush(WebSocketConnection connection, ApiResponse response) {
            GamebaseWebSocket.getInstance().handleMessage(response);
        }

        /**
         * Lookup and removal happen under one lock, so a reply and notifyDisconnectedAll can never
         * both take the same callback. A reply with an unknown id is logged and ignored.
         */
        private void handleResponse(WebSocketConnection connection, ApiResponse response) {
            final String transactionId = response.getTransactionId();
            final ResponseCallback callback;
            final boolean containsTransactionId;

            if (transactionId == null) {
                Logger.e(TAG, "The TransactionId is null, but it is not server push.");
                return;
            }

            synchronized (pendingRequests) {
                containsTransactionId = pendingRequests.containsKey(transactionId);
                if (containsTransactionId) {
                    callback = pendingRequests.remove(transactionId);
                } else {
                    callback = null;
                }
            }

            if (!containsTransactionId) {
                Logger.e(TAG, "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");
                return;
            }

            if (callback != null) {
                callback.onResponse(connection, response, null);
            }
        }

        /**
         * Example with two urls: an unknown host on urls[0] moves urlIndex to 1 and retries
         * urls[1] with a 5000 ms timeout. A second unknown host moves the index to 2, which equals
         * the size. That reports onReconnectFailed with index 2, then fails the pending connect
         * and every pending request. connectCallback and the permit stay held across the retries.
         */
        @Override
        public void onError(WebSocketConnection connection, Exception exception) {
            if (exception != null) {
                Logger.e(TAG, "WebSocket Error is occurred.(message: " + exception.getMessage() + ")");
            }

            // An unknown host moves on to the next url.
            if (isUnknownHostError(exception)) {
                urlIndex++;
                reconnecting = true;

                if (isUrlIndexExhausted(urlIndex)) {
                    if (reconnectListener != null) {
                        reconnectListener.onReconnectFailed(toGamebaseException(ERROR_DOMAIN, exception), urlIndex);
                    }

                    notifyConnectFailure(connection, exception);
                    notifyDisconnectedAll(exception);
                    return;
                }

                // The exhaustion check above already covers the upper bound, so only a negative
                // index can reach this branch.
                if (isInvalidUrlIndex(urlIndex)) {
                    Logger.d(TAG, "[" + socket.getName() + "] The url index is invalid. (" + urlIndex + ")");
                    notifyConnectFailure(connection, exception);
                    notifyDisconnectedAll(exception);
                    return;
                }

                Logger.d(TAG, "Connection retry (" + urlIndex + ")");

                synchronized (stateLock) {
                    socket.connect(urls.get(urlIndex), 5000L);
                }

            } else {
                // Any other error, including a null exception, fails the pending connect and all
                // pending requests without a retry.
                notifyConnectFailure(connection, exception);
                notifyDisconnectedAll(exception);
            }
        }

        /**
         * Only pending requests are failed here. A pending connectCallback is left untouched.
         */
        @Override
        public void onDisconnected(WebSocketConnection connection, int code, String reason) {
            Logger.d(TAG, "[" + connection.getName() + "] onDisconnected(" + code + ") reason: " + reason);
            notifyDisconnectedAll(new Exception("code: " + code + ", reason: " + reason));
        }
    }

    /**
     * Queued on the executor, where sendRequest first makes sure the socket is connected. No
     * pending entry is added, so the callback hears only a connect error; replies reach callbacks
     * only when sendTransaction registered them.
     */
    public void sendMessage(String message, ResponseCallback callback) {
        Logger.d(TAG, "send(" + message + ")");
        executor.execute(() -> sendRequest(message, callback));
    }

    /**
     * The socket is asked to close at once. With a callback, a separate thread waits for the close
     * and reports the outcome, so this method never blocks.
     */
    public void disconnect(GamebaseCallback callback) {
        Logger.d(TAG, "disconnect()");

        if (socket != null) {
            synchronized (stateLock) {
                socket.disconnect();
            }
        }

        if (callback == null) {
            return;
        }

        new Thread(() -> waitForDisconnect(callback)).start();
    }

    /**
     * The index resets on the executor once the permit is taken, so a retry still running on
     * the socket thread keeps its own index.
     */
    public void connect(ConnectCallback callback) {
        Logger.d(TAG, "connect()");
        executor.execute(() -> connectInternal(callback));
    }

    public void setReconnectListener(ReconnectListener listener) {
        this.reconnectListener = listener;
    }

    /**
     * The callback is registered before the message is queued so that a fast reply finds it.
     * Parameters and payload both pass through filterParameters. If building the JSON fails, the
     * entry is removed and error 4 is returned on the calling thread.
     */
    public void sendTransaction(ApiRequest request, ResponseCallback callback) {
        Logger.d(TAG, "send()");
        final String transactionId = request.getTransactionId();

        synchronized (pendingRequests) {
            pendingRequests.put(transactionId, callback);
        }
        String apiId = request.getApiId();

        Map<String, Object> headers = request.getHeaders();
        Map<String, Object> parameters = filterParameters(apiId, request.getParameters());
        Map<String, Object> payload = filterParameters(apiId, request.getPayload());
        // A null header map is replaced, so the transaction id header is always present.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(KEY_HEADER_TRANSACTION_ID, request.getTransactionId());

        final JSONObject json = new JSONObject();
        try {
            json.putOpt(KEY_PRODUCT_ID, request.getProductId());
            json.putOpt(KEY_API_ID, apiId);
            json.putOpt(KEY_VERSION, request.getVersion());
            json.putOpt(KEY_APP_ID, request.getAppId());
            json.putOpt(KEY_PARAMETERS, JsonUtil.toJSONObject(parameters));
            json.putOpt(KEY_HEADERS, JsonUtil.toJSONObject(headers));
            // Unlike parameters and headers, the payload is sent as a JSON string rather than a
            // nested object.
            json.putOpt(KEY_PAYLOAD, JsonUtil.toJSONString(payload));
            sendMessage(json.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
            synchronized (pendingRequests) {
                pendingRequests.remove(transactionId);
            }
            if (callback != null) {
                callback.onResponse(socket, null, GamebaseError.newError(ERROR_DOMAIN, 4, e));
            }
        }
    }

    @SuppressWarnings("CharsetObjectCanBeUsed")
    private void loadParameterCheckList(Context context) {
        try {
            final String stringSource =
                    StringSourceFactory.Companion.create(GamebaseStringSourceType.FILE).getString(context, "defaultrequestparameterschecklist.txt", true);
            final String decryptKeyString = new String(EncryptHelperKt.toByteArray("6b33363524255e325a65"), "UTF-8");
            final String decrypted = EncryptUtilKt.decrypt(stringSource, decryptKeyString);
            final LaunchingInfo launchingInfo = ValueObject.fromJson(decrypted, LaunchingInfo.class);

            final List<String> localInvalidCharacters = launchingInfo.getEncryptionInvalidCharacters();
            Logger.printLogBeforeInitialize(2, TAG, "Encryption invalid character list from resource : " + StringUtil.listToString(localInvalidCharacters));
            synchronized (invalidCharacters) {
                invalidCharacters.addAll(localInvalidCharacters);
            }

            final List<String> localCheckingKeywords = launchingInfo.getEncryptionCheckingKeywords();
            Logger.printLogBeforeInitialize(2, TAG, "Encryption checking keyword list from resource : " + StringUtil.listToString(localCheckingKeywords));
            synchronized (checkingKeywords) {
                checkingKeywords.addAll(localCheckingKeywords);
            }

        } catch (Exception e) {
            Logger.printLogBeforeInitialize(5, TAG, "initializeParameterCheckList failed : " + e.getMessage());
        }

        parameterCheckReady = true;
    }

    /**
     * Each list is replaced wholesale when launching info supplies it, and a null list keeps the
     * current contents. An empty list clears it, which turns filtering off.
     */
    public void applyLaunchingInfo(LaunchingInfo launchingInfo) {
        final List<String> responseInvalidCharacters = launchingInfo.getEncryptionInvalidCharacters();

        if (responseInvalidCharacters != null) {
            Logger.v(TAG, "Encryption invalid character list from launching : " + StringUtil.listToString(responseInvalidCharacters));
            synchronized (invalidCharacters) {
                invalidCharacters.clear();
                invalidCharacters.addAll(responseInvalidCharacters);
            }
        } else {
            Logger.v(TAG, "Encryption invalid character list from launching : null");
        }

        final List<String> responseCheckingKeywords = launchingInfo.getEncryptionCheckingKeywords();
        if (responseCheckingKeywords != null) {
            Logger.v(TAG, "Encryption checking keyword list from launching : " + StringUtil.listToString(responseCheckingKeywords));
            synchronized (checkingKeywords) {
                checkingKeywords.clear();
                checkingKeywords.addAll(responseCheckingKeywords);
            }
        } else {
            Logger.v(TAG, "Encryption checking keyword list from launching : null");
        }
    }

    /**
     * Runs on the executor. After taking the permit it resets the url index and the retry flag.
     * Three early exits each release the permit: already connected (success with a null error), no
     * network (error 110) and invalid index (error 9999). Otherwise the permit stays held until
     * the socket reports back.
     */
    private void connectInternal(ConnectCallback callback) {
        try {
            connectSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        urlIndex = 0;
        reconnecting = false;

        if (isSocketConnected()) {
            Logger.d(TAG, "[" + socket.getName() + "] The socket is already connected.");
            if (callback != null) {
                callback.onResult(socket, null);
            }
            connectSemaphore.release();
            return;
        }

        if (!isNetworkConnected(context)) {
            Logger.d(TAG, "[" + socket.getName() + "] The network is not connected.");

            if (callback != null) {
                callback.onResult(socket, GamebaseError.newError(ERROR_DOMAIN, 110));
            }
            connectSemaphore.release();
            return;
        }

        // urlIndex was just set to 0, so this fails only when urls is empty.
        if (isInvalidUrlIndex(urlIndex)) {
            final String errorMessage = "[" + socket.getName() + "] The url index is invalid. (" + urlIndex + ")";

            Logger.w(TAG, errorMessage);

            if (callback != null) {
                callback.onResult(socket, GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, 9999, errorMessage));
            }
            connectSemaphore.release();
            return;
        }

        Logger.d(TAG, "connect(" + urlIndex + ")");
        // The semaphore is released once the connection result arrives.
        synchronized (stateLock) {
            // Setting the callback and starting the connect under one lock means onConnected,
            // which also takes stateLock, cannot run before connectCallback is set.
            connectCallback = callback;
            socket.connect(urls.get(urlIndex), 5000L);
        }
    }

    // Drops a string value that holds an invalid character when its key matches a checking keyword.
    @SuppressWarnings("unchecked")
    Map<String, Object> filterParameters(String apiId, Map<String, Object> parameters) {
        Map<String, Object> resultMap = new HashMap<>();
        String key;
        Object value;

        if (parameters == null || parameters.isEmpty()) {
            return resultMap;
        }

        for (Object keyObject : parameters.keySet()) {
            key = (String) keyObject;
            value = parameters.get(key);
            if (value instanceof String) {
                for (String keyword : checkingKeywords) {
                    boolean invalidPattern = false;
                    String findPattern = null;
                    for (String invalidCharacter : invalidCharacters) {
                        if (((String) value).contains(invalidCharacter)) {
                            // The quoted keyword is matched literally, case-insensitively and
                            // anywhere inside the key.
                            if (Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(key).find()) {
                                invalidPattern = true;
                                findPattern = invalidCharacter;
                                break;
                            }
                        }
                    }

                    if (invalidPattern) {
                        String errorMessage = "The parameter '" + key + "' has a invalid character '" + findPattern + "' : " + value;
                        Logger.e(TAG, "Exception when checking request parameters : " + errorMessage);
                        TaskUtil.runWithContext(context, () -> reportRequestError(apiId, errorMessage));
                        value = null;
                        break;
                    }
                }
            } else if (value instanceof Map) {
                // If the nested filter throws, for example on a non-String key, the nested map is
                // kept unfiltered.
                try {
                    value = filterParameters(apiId, (Map<String, Object>) value);
                } catch (Exception e) {
                    // Keep the unfiltered value.
                }
            }

            resultMap.put(key, value);
        }

        return resultMap;
    }

    boolean isNetworkConnected(Context context) {
        return NetworkManager.isConnected(context);
    }

    boolean isUnknownHostError(Exception exception) {
        return exception instanceof UnknownHostException;
    }

    private void sendRequest(String json, final ResponseCallback callback) {
        // connect queues connectInternal on the same single executor, so it runs after this task.
        // On success the message goes out under stateLock; on failure the callback receives the
        // connect error.
        connect((socket, error) -> onRequestSent(json, callback, socket, error));
    }

    /**
     * Returns Unit to fit the Kotlin function type that TaskUtil.runWithContext expects.
     */
    private static Unit reportRequestError(String apiId, String errorMessage) {
        GamebaseInternalReportKt.reportError("WebSocket.request(" + apiId + ")", errorMessage, new GamebaseException(ERROR_DOMAIN, 33, errorMessage));
        return Unit.INSTANCE;
    }

    private void onRequestSent(String request, final ResponseCallback callback, final WebSocketConnection socket, GamebaseException error) {
        if (error == null) {
            synchronized (stateLock) {
                // Sends on the field socket, not the connection passed to this method.
                this.socket.send(request);
            }
            return;
        }

        if (callback != null) {
            callback.onResponse(socket, null, error);
        }
    }

    private void loadParameterCheckListAsync(Context context) {
        new Thread(() -> loadParameterCheckList(context)).start();
    }

    /**
     * Checks only the upper bound. isInvalidUrlIndex also rejects negative indexes.
     */
    private boolean isUrlIndexExhausted(int currentIndex) {
        return currentIndex >= urls.size();
    }

    private boolean isInvalidUrlIndex(int currentIndex) {
        return currentIndex < 0 || currentIndex >= urls.size();
    }

    /**
     * Polls every 100 ms for at most 2000 ms, which is 20 checks. If the socket is still
     * connected, it fires onDisconnected with code 999 so pending requests fail, then reports
     * error 999; otherwise it reports null.
     */
    private void waitForDisconnect(GamebaseCallback callback) {
        int timeout = 2000;
        while (timeout > 0 && isSocketConnected()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Do nothing.
            }
            timeout -= 100;
        }

        if (isSocketConnected()) {
            socketListener.onDisconnected(socket, 999, "Can't close invalid websocket!");
            callback.onCallback(GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, 999, ("Can't close invalid websocket!")));
            return;
        }
        callback.onCallback(null);
    }

    /**
     * keySet is a live view of the concurrent map, so keys added during the loop may also be
     * visited. Each key is removed under the lock before its callback runs, so a racing reply
     * finds nothing to call.
     */
    private void notifyDisconnectedAll(Exception exception) {
        int pendingRequestSize;
        Set<String> pendingKeys;

        synchronized (pendingRequests) {
            pendingRequestSize = pendingRequests.size();
            pendingKeys = pendingRequests.keySet();
        }

        Logger.d(TAG, "notifyDisconnectedAllRequests: " + pendingRequestSize);

        for (String key : pendingKeys) {
            ResponseCallback callback = null;
            synchronized (pendingRequests) {
                if (pendingRequests.containsKey(key)) {
                    callback = pendingRequests.remove(key);
                }
            }

            if (callback != null) {
                callback.onResponse(socket, null, toGamebaseException(ERROR_DOMAIN, exception));
            }
        }
    }

    /**
     * Fails the in-flight connect at most once and frees the permit. Does nothing when no connect
     * is pending.
     */
    private void notifyConnectFailure(WebSocketConnection connection, Exception exception) {
        synchronized (stateLock) {
            if (connectCallback != null) {
                connectCallback.onResult(connection, toGamebaseException(ERROR_DOMAIN, exception));
                connectCallback = null;
                connectSemaphore.release();
            }
        }
    }

    /**
     * A SocketTimeoutException maps to code 101; any other exception, or null, maps to 110. The
     * trackingTime extra holds the current epoch time in milliseconds.
     */
    private GamebaseException toGamebaseException(String errorClass, Exception exception) {
        final GamebaseException gamebaseException;

        if (exception instanceof SocketTimeoutException) {
            gamebaseException = GamebaseError.newError(errorClass, 101, exception);
        } else {
            gamebaseException = GamebaseError.newError(errorClass, 110, exception);
        }

        gamebaseException.putExtra("trackingTime", String.valueOf(System.currentTimeMillis()));
        return gamebaseException;
    }

    public boolean isSocketConnected() {
        if (socket == null) {
            return false;
        }

        synchronized (stateLock) {
            return socket.isConnected();
        }
    }

    /**
     * True once the background load attempt has finished, whether it succeeded or not.
     */
    public boolean isParameterCheckReady() {
        return parameterCheckReady;
    }

    public String getName() {
        return socket.getName();
    }

    public WebSocketConnection getSocket() {
        return socket;
    }
}
