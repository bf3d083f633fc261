/*
 * Handles the per-project setUserField request. It requires key and value in the payload, finds
 * the logger registered for the {projectKey} path variable, and sets the pair as a global field on
 * that logger. A missing payload or field gives INVALID_PARAMETER, and a project with no
 * registered logger gives NOT_INITIALIZE, so InstanceInitializeAction must have run for that key
 * first.
 */
package com.cynovio.android.unity.logger.actions;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.logger.LoggerPluginResultCode;
import com.cynovio.android.unity.logger.ProjectLoggerRegistry;

import com.cynovio.android.logger.Logger;

import org.json.JSONObject;

public class InstanceSetUserFieldAction extends UnityAction {
    private static final String tag = "g";
    private static final CynoVioUnityUri uri =
            CynoVioUnityUri.parse("toast://logger/{projectKey}/setUserField");

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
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
        if (!ValidatePayload.hasParameters(pn, "key")
            || !ValidatePayload.hasParameters(pn, "value")) {
            return NativeMessage.newBuilder(request)
                               .setSuccess(false)
                               .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                               .setResultMessage(String.format("InstanceLogger.SetUserField must have %s, %s parameters", "key", "value"))
                               .build();
        }

        String projectKey = request.getPathVariable("projectKey");
        // A null result means no logger was registered under this project key, which can happen
        // because the key comes from the path and not from the initialize payload.
        Logger logger = ProjectLoggerRegistry.getInstance().getLogger(projectKey);
        if (logger == null) {
            return NativeMessage.newBuilder(request)
                               .setSuccess(false)
                               .setResultCode(LoggerPluginResultCode.NOT_INITIALIZE.getCode())
                               .setResultMessage("MUST construct logger")
                               .build();
        }

        // Both values are read with optString, so a non-string JSON value is sent in its string
        // form.
        String key = pn.optString("key");
        String value = pn.optString("value");
        logger.setGlobalField(key, value);
        return NativeMessage.newBuilder(request).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }
}
