/*
 * Keeps one process-wide table from template text to action, and turns each JSON request from
 * Unity into a JSON reply string. dispatch parses the request, then parses its address, then tries
 * the registered templates in registration order and runs the first one that matches. JSON and
 * runtime exceptions become error replies instead of reaching the caller. Registration and the
 * snapshot share the class lock, so actions run without that lock held.
 */
package com.cynovio.android.unity.core;

import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registered actions, by address template, and the dispatch of Unity's requests to them.
 */
public final class UnityActionRegistry {

    private static final String TAG = "CynoVioUnityCore.ActionRegistry";

    /**
     * LinkedHashMap keeps registration order, and that order decides which template wins when two
     * match one address; registering a key again keeps its first position.
     */
    private static final Map<String, UnityAction> actions = new LinkedHashMap<>();

    private UnityActionRegistry() {
    }

    /**
     * An action registered again under the same template replaces the first.
     */
    public static synchronized void registerAction(UnityAction action) {
        actions.put(action.getUri().toString(), action);
    }

    /**
     * Runs the request {"uri", "transactionId", "payload"} on the action whose template matches
     * its address, and returns the action's reply as JSON.
     */
    public static String dispatch(String requestJson) {
        // Set before parsing so that the catch blocks can echo whatever was read; when the request
        // text itself is not valid JSON, both values stay empty.
        String uri = "";
        String transactionId = "";
        try {
            JSONObject request = new JSONObject(requestJson);
            // optString gives "" for a missing uri, which parse then rejects, so the reply is
            // INVALID_PARAMETER rather than UNSUPPORTED_ACTION.
            uri = request.optString("uri");
            transactionId = request.optString("transactionId");
            JSONObject payload = request.optJSONObject("payload");

            CynoVioUnityUri concreteUri = CynoVioUnityUri.parse(uri);
            if (concreteUri == null) {
                return error(uri, transactionId, CommonPluginResultCode.INVALID_PARAMETER, "Invalid uri: " + uri);
            }
            // Iterates over a copy, so an action registered while this loop runs cannot disturb
            // it.
            for (UnityAction action : snapshot()) {
                Map<String, String> pathVariables = action.getUri().match(concreteUri);
                if (pathVariables != null) {
                    return action.execute(new CynoVioUnityRequest(uri, transactionId, payload, pathVariables));
                }
            }
            return error(uri, transactionId, CommonPluginResultCode.UNSUPPORTED_ACTION, "Unsupported action: " + uri);
        } catch (JSONException e) {
            return error(uri, transactionId, CommonPluginResultCode.INVALID_PARAMETER, "Invalid request: " + e.getMessage());
        } catch (RuntimeException e) {
            // Only this branch logs, because these exceptions come from action code and are not
            // request problems that the caller can see in the reply.
            UnityLog.e(TAG, e.getMessage(), e);
            return error(uri, transactionId, CommonPluginResultCode.PLUGIN_INTERNAL_ERROR, String.valueOf(e));
        }
    }

    private static synchronized UnityAction[] snapshot() {
        return actions.values().toArray(new UnityAction[0]);
    }

    private static String error(String uri, String transactionId, CommonPluginResultCode code, String message) {
        return NativeMessage.newBuilder(uri, transactionId)
                .setSuccess(false)
                .setResultCode(code.getCode())
                .setResultMessage(message)
                .build()
                .toString();
    }
}
