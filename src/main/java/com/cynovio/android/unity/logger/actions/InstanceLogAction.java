/*
 * Handles the per-project log request. After checking that type, level and message are present, it
 * looks up the logger registered for the {projectKey} path variable, builds a log event from the
 * payload and submits it to that logger. A project that InstanceInitializeAction has not
 * registered gets a NOT_INITIALIZE reply, and nothing is logged. Optional userFields are flattened
 * to string values before they are attached. All replies are built from the request.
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
import com.cynovio.android.unity.logger.LoggerPluginResultCode;
import com.cynovio.android.unity.logger.ProjectLoggerRegistry;

import com.cynovio.android.logger.LogEvent;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class InstanceLogAction extends UnityAction {
    private static final String tag = "d";
    private static final CynoVioUnityUri uri =
            CynoVioUnityUri.parse("toast://logger/{projectKey}/log");

    /**
     * Copies the top-level entries of userFields into a map and skips empty keys. Each value is
     * stored as the string optString gives for it, so the number 3 arrives as "3". A null object
     * returns null, which the caller treats as having no fields.
     */
    private Map<String, Object> toUserFields(JSONObject userFieldsObject) {
        Map<String, Object> fields = new HashMap<>();
        if (userFieldsObject == null) {
            return null;
        }
        Iterator<String> iterator = userFieldsObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value = userFieldsObject.optString(key);
            if (value != null) {
                fields.put(key, value);
            }
        }
        return fields;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        // 1. JSONObject
        JSONObject pn = request.getPayload();
        UnityLog.d(tag, "payload: " + pn);
        if (pn == null) {
            return NativeMessage.newBuilder(request)
                               .setSuccess(false)
                               .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                               .setResultMessage("Payload does not exist in received message")
                               .build();
        }

        // 2. Verify Parameters
        if (!ValidatePayload.hasParameters(pn, "type")
            || !ValidatePayload.hasParameters(pn, "level")
            || !ValidatePayload.hasParameters(pn, "message")) {
            return NativeMessage.newBuilder(request)
                               .setSuccess(false)
                               .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                               .setResultMessage(String.format("InstanceLogger.Log must have %s, %s, %s parameters", "type", "level", "message"))
                               .build();
        }

        // The project key comes from the route path, not the payload, so the same payload shape
        // can be logged to different projects.
        String projectKey = request.getPathVariable("projectKey");
        Logger logger = ProjectLoggerRegistry.getInstance().getLogger(projectKey);
        if (logger == null) {
            return NativeMessage.newBuilder(request)
                               .setSuccess(false)
                               .setResultCode(LoggerPluginResultCode.NOT_INITIALIZE.getCode())
                               .setResultMessage("MUST construct logger")
                               .build();
        }

        // 3. Call Log
        String level = pn.optString("level");
        String message = pn.optString("message");
        String type = pn.optString("type");

        Map<String, Object> userFields = toUserFields(pn.optJSONObject("userFields"));
        UnityLog.d(tag, String.format("LogType:%s,Level:%s,Message:%s,UserFields:%s", type, level, message, userFields));

        LogEvent.Builder builder = LogEvent.newBuilder();
        builder.setLogType(type);
        // The level name is upper-cased before lookup, so "warn" matches WARN. A name that still
        // matches nothing is logged at DEBUG instead of being rejected.
        builder.setLogLevel(LogLevel.fromName(level.toUpperCase(), LogLevel.DEBUG));
        builder.setMessage(message);
        // userFields are set on the builder only when the payload had a userFields object.
        if (userFields != null) {
            builder.setUserFields(userFields);
        }
        LogEvent record = builder.build();

        // Success is returned as soon as submit returns.
        logger.submit(record);

        // 4. Send success message.
        return NativeMessage.newBuilder(request).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }

}
