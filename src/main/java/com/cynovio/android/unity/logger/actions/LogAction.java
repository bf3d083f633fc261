/*
 * Handles the logger/log request for the static logger. It requires level and message, converts an
 * optional userFields object to a map, and logs a NORMAL-type event through StaticLogger. The
 * level string is upper-cased and resolved with LogLevel.valueOf, with no default level given, so
 * "info" becomes INFO. Unlike the per-project log action it needs no prior registration, and it
 * builds its replies from the action itself.
 */
package com.cynovio.android.unity.logger.actions;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import com.cynovio.android.logger.LogEvent;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.StaticLogger;
import com.cynovio.android.util.JsonConverter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogAction extends UnityAction {
    private static final CynoVioUnityUri uri =
            CynoVioUnityUri.parse("toast://logger/log");

    /**
     * The message text becomes the event message and the log type is fixed. userFields are
     * attached to the built event only when they are non-null, so a payload without them logs the
     * bare event.
     */
    private static void sendLog(LogLevel logLevel, String keyword, Map<String, Object> userFields) {
        LogEvent.Builder builder = LogEvent.newBuilder();
        builder.setLogLevel(logLevel);
        builder.setLogType("NORMAL");
        builder.setMessage(keyword);
        LogEvent ex = builder.build();
        if (userFields != null)
            ex.setUserFields(userFields);

        StaticLogger.log(ex);
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        // The tag is local to this method because the class declares no tag field.
        final String TAG = "CynoVioUnityLogger.LogAction";

        // 1. JSONObject
        JSONObject pn = request.getPayload();
        UnityLog.d(TAG, "payload: " + pn);
        if (pn == null) {
            return NativeMessage.newBuilder(this)
                               .setSuccess(false)
                               .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                               .setResultMessage("Payload does not exist in received message")
                               .build();
        }
        // 2. Verify Level and Message Parameter
        if (!ValidatePayload.hasParameters(pn, "level", "message")) {
            return NativeMessage.newBuilder(this)
                               .setSuccess(false)
                               .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                               .setResultMessage(String.format("Log must have %s, %s parameters", "level", "message"))
                               .build();
        }
        // 3. Load LogLevel, Keyword and userFields
        String level = pn.optString("level");
        String keyword = pn.optString("message");

        Map<String, Object> userFields = null;
        JSONObject userfiledsJson = pn.optJSONObject("userFields");
        // userFields is optional. If conversion throws JSONException the error is logged, and the
        // event is still sent with no user fields.
        if (userfiledsJson != null) {
            try {
                JsonConverter uf = new JsonConverter(userfiledsJson);
                userFields = uf.toMap();
            } catch (JSONException e) {
                UnityLog.e(TAG, e.getMessage(), e);
            }
        }

        // 4. Call Logger.log
        sendLog(LogLevel.valueOf(level.toUpperCase()), keyword, userFields);

        // 5. Send success message.
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }
}
