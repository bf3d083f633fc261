/*
 * Handles the logger/initialize request. It reads projectKey, serviceZone and enableCrashReporter
 * from the payload and initializes the static logger with them. A missing payload or an empty
 * project key returns an INVALID_PARAMETER reply without touching the logger; otherwise the logger
 * is initialized and a default success reply is returned.
 */
package com.cynovio.android.unity.logger.actions;

import android.text.TextUtils;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.StaticLogger;
import com.cynovio.android.logger.StaticLoggerConfiguration;

import org.json.JSONObject;

public class InitializeAction extends UnityAction {
    private static final String tag = "CynoVioUnityLogger.InitializeAction";
    private static final CynoVioUnityUri uri =
            CynoVioUnityUri.parse("toast://logger/initialize");

    /**
     * Builds a configuration carrying the app key, zone and crash-reporter flag, then passes it to
     * StaticLogger.initialize.
     */
    private void initializeLogger(String projectKey, ServiceZone serviceZone, boolean enableCrashReporter) {
        StaticLoggerConfiguration.Builder builder = StaticLoggerConfiguration.newBuilder();
        builder.setAppKey(projectKey);
        builder.setServiceZone(serviceZone);
        builder.setCrashReporterEnabled(enableCrashReporter);
        StaticLogger.initialize(builder.build());
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        // 1. JSONObject
        JSONObject payload = request.getPayload();
        UnityLog.d(tag, "payload: " + payload);
        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }
        // 2. Verify payload.
        String projectKey = payload.optString("projectKey");
        // A missing or unknown zone name is not an error, because the call below passes REAL to
        // toServiceZone as the default.
        String serviceZoneName = payload.optString("serviceZone");
        // optBoolean yields false when the key is missing or not a boolean, so crash reporting
        // stays off unless the payload turns it on.
        boolean enableCrashReporter = payload.optBoolean("enableCrashReporter");

        // Only the project key is required. optString returns an empty string for a missing key,
        // so this check catches both a missing key and an empty one.
        if (TextUtils.isEmpty(projectKey)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Project key does not exist.")
                    .build();
        }

        // 3. Call Initialize.
        initializeLogger(projectKey, ServiceZone.toServiceZone(serviceZoneName, ServiceZone.REAL), enableCrashReporter);

        // 4. Send success message.
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }
}
