/*
 * The constructor fixes a call's identity once. The three maps stay mutable for callers to fill
 * before sending. The getters hand out the maps themselves, so changes made through them alter the
 * request.
 */
package com.pridalio.android.gamebase;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One gateway request: product and API ids, the server API version, the app id, and the
 * parameters, headers and payload that WebSocketClient.sendTransaction puts in the frame. Each
 * request has its own transaction id, which the reply echoes back.
 */
public class ApiRequest {
    /**
     * The header under which the session key travels. It is put only when a key is given, so a
     * request made without one carries no token header.
     */
    public static final String KEY_SESSION_KEY = "X-TCGB-Access-Token";

    private final String productId;
    private final String apiId;
    private final String version;
    private final String appId;
    private final int retryCount;
    /**
     * A random UUID per instance, so each object is one transaction; sending the same object twice
     * repeats its id.
     */
    private final String transactionId = UUID.randomUUID().toString();
    private final Map<String, Object> headers = new HashMap<>();
    private final Map<String, Object> parameters = new HashMap<>();
    private final Map<String, Object> payload = new HashMap<>();

    public ApiRequest(String productId, String apiId, String version, String appId, String sessionKey, int retryCount) {
        this.productId = productId;
        this.apiId = apiId;
        this.version = version;
        this.appId = appId;
        this.retryCount = retryCount;
        if (sessionKey != null) {
            headers.put(KEY_SESSION_KEY, sessionKey);
        }
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getProductId() {
        return productId;
    }

    public String getApiId() {
        return apiId;
    }

    /**
     * Returns the API id; a request has no separate name.
     */
    public String getApiName() {
        return apiId;
    }

    public String getVersion() {
        return version;
    }

    public String getAppId() {
        return appId;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public void putParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public void putPayload(String key, Object value) {
        payload.put(key, value);
    }

    @Override
    public String toString() {
        // Short form for logs, e.g. product "auth" and API "login" give auth/login(<uuid>);
        // headers, and with them the session key, are left out.
        return productId + "/" + apiId + "(" + transactionId + ")";
    }
}
