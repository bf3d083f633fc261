/*
 * Handles the per-project initialize request. It requires projectKey, serviceZone and setting in
 * the payload, turns the setting string into logger settings, and registers a logger for that
 * project in the shared ProjectLoggerRegistry against the current Unity activity. Missing fields
 * give INVALID_PARAMETER, while a missing activity or a registry refusal gives
 * PLUGIN_INTERNAL_ERROR. Replies are built from the request rather than the action. The loggers
 * registered here are the ones InstanceLogAction and InstanceSetUserFieldAction later look up by
 * project key.
 */
package com.cynovio.android.unity.logger.actions;

import android.app.Activity;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.logger.LogTargetFactory;
import com.cynovio.android.unity.logger.ProjectLoggerRegistry;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.settings.LoggerSettings;

import org.json.JSONObject;

public class InstanceInitializeAction extends UnityAction {
    private static final String tag = "b";
    private static final CynoVioUnityUri uri =
            CynoVioUnityUri.parse("toast://logger/{projectKey}/initialize");

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        UnityLog.d(tag, "payload: " + payload);
        if (payload == null) {
            return NativeMessage.newBuilder(request)
                               .setSuccess(false)
                               .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                               .setResultMessage("Payload does not exist in received message")
                               .build();
        }

        // Each key is checked separately, but a missing key of any of the three yields the same
        // reply, which names all three.
        if (!ValidatePayload.hasParameters(payload, "projectKey")
            || !ValidatePayload.hasParameters(payload, "serviceZone")
            || !ValidatePayload.hasParameters(payload, "setting")
        ) {
            return NativeMessage.newBuilder(request)
                               .setSuccess(false)
                               .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                               .setResultMessage(String.format("InstanceLogger.Initialize must have %s, %s, %s parameters", "projectKey", "setting", "serviceZone"))
                               .build();
        }

        // The registry is given an activity when adding the project, so without one the request
        // fails as an internal error rather than as a bad parameter.
        Activity activity = getUnityActivity();
        if (activity == null) {
            return NativeMessage.newBuilder(request)
                               .setSuccess(false)
                               .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                               .setResultMessage("UnityActivity is null")
                               .build();
        }

        // The project key comes from the payload; the {projectKey} path variable in the route is
        // not read here.
        String projectKey = payload.optString("projectKey");
        LoggerSettings setting = LogTargetFactory.createLogTarget(payload.optString("setting"));
        // REAL is passed as the default for a zone name that toServiceZone does not match.
        ServiceZone zone = ServiceZone.toServiceZone(payload.optString("serviceZone"), ServiceZone.REAL);
        // A false result means the registry did not add the project, and the caller receives an
        // internal error instead of success.
        boolean success = ProjectLoggerRegistry.getInstance().addProject(activity, projectKey, setting, zone);
        if (!success) {
            return NativeMessage.newBuilder(request)
                               .setSuccess(false)
                               .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                               .setResultMessage("Fail to create instance logger")
                               .build();
        }
        return NativeMessage.newBuilder(request)
                           .build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }
}
