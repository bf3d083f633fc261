package com.cynovio.android.unity.core;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * One call from Unity: the address it was sent to, its transaction id, its payload (may be null),
 * and the values of the path variables of the action's address template.
 */
public class CynoVioUnityRequest {

    private final String uri;
    private final String transactionId;
    private final JSONObject payload;
    private final Map<String, String> pathVariables;

    CynoVioUnityRequest(String uri, String transactionId, JSONObject payload, Map<String, String> pathVariables) {
        this.uri = uri;
        this.transactionId = transactionId;
        this.payload = payload;
        this.pathVariables = pathVariables != null ? pathVariables : Collections.<String, String>emptyMap();
    }

    public String getUri() {
        return uri;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public String getPathVariable(String name) {
        return pathVariables.get(name);
    }
}
