/*
 * Handles the logger/exception request from Unity. It checks that the payload carries logLevel,
 * logType, message and a non-empty dmpData, converts an optional userFields object to a map, and
 * passes everything to the static logger as one throwable log. Each failed check returns an
 * INVALID_PARAMETER reply built from this action and stops before anything is logged; a request
 * that passes gets a default success reply. A level name that LogLevel.fromName does not match
 * falls back to NONE, and the action's transaction id is attached to the log as its transaction
 * id.
 */
package com.cynovio.android.unity.logger.actions;

import android.text.TextUtils;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import com.cynovio.android.crash.ThrowableLog;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.StaticLogger;
import com.cynovio.android.util.JsonConverter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionLogAction extends UnityAction {
    private static final String tag = "a";
    private static final CynoVioUnityUri uri =
            CynoVioUnityUri.parse("toast://logger/exception");

    /**
     * Pretty-prints the payload for error replies, so with space 4 each nesting level is indented
     * four spaces deeper. If indenting throws JSONException it falls back to the compact
     * single-line form, so an error reply is still produced.
     */
    private String formatPayload(JSONObject payload, int space) {
        try {
            return payload.toString(space);
        } catch (JSONException e) {
            return payload.toString();
        }
    }

    /**
     * Builds one throwable log with a fixed crash style and sym method, the dump text as its body
     * and the given bookmark as its transaction id, then passes it to StaticLogger.logException.
     * userFields may be null when the payload had none or conversion failed.
     */
    private static void sendExceptionLog(String logType, LogLevel logLevel, String message,
                                         String dmpData, String bookmark, Map<String, Object> userFields) {

        ThrowableLog.Builder builder = new ThrowableLog.Builder();
        builder.setType(logType);
        builder.setLevel(logLevel);
        builder.setMessage(message);
        builder.setCrashStyle("unity-cs");
        builder.setSymMethod("none");
        builder.setBody(dmpData);
        builder.setExtras(userFields);
        builder.setTransactionId(bookmark);

        StaticLogger.logException(builder.build());
    }

    @Override
    protected final NativeMessage action(CynoVioUnityRequest request) {
        // 1. JSONObject
        JSONObject pn = request.getPayload();
        UnityLog.d(tag, "payload: " + pn);
        if (pn == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }
        // 2. Verify payload.
        if (!ValidatePayload.hasParameters(pn, "logLevel", "logType", "message", "dmpData")) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("Exception doesn't receive all parameters.\n%s", formatPayload(pn, 4)))
                    .build();
        }
        String dumpData = pn.optString("dmpData");
        // Rejects an empty or missing dmpData here, so the logger never receives a throwable log
        // with an empty body.
        if (TextUtils.isEmpty(dumpData)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("DumpData cannot be null or empty.")
                    .build();
        }

        Map<String, Object> userFields = null;

        JSONObject userFieldsJson = pn.optJSONObject("userFields");
        // userFields is optional. A conversion error is only logged, and the exception is still
        // sent with no extra fields.
        if (userFieldsJson != null) {
            try {
                userFields = new JsonConverter(userFieldsJson).toMap();
            } catch (JSONException e) {
                UnityLog.e(tag, e.getMessage(), e);
            }
        }

        // 3. Call SDK.
        sendExceptionLog(
                pn.optString("logType")
                , LogLevel.fromName(pn.optString("logLevel"), LogLevel.NONE)
                , pn.optString("message")
                , dumpData
                , getTransactionId()
                , userFields);

        // 4. Send success message.
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }
}
