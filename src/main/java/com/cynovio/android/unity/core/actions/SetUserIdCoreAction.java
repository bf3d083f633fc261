/*
 * Sets the Sdk user id from the userId field of a Unity request's payload. A missing payload, or
 * one that fails the userId presence check, gets INVALID_PARAMETER before the Sdk is touched.
 */
package com.cynovio.android.unity.core.actions;

import com.cynovio.android.Sdk;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONObject;

public class SetUserIdCoreAction extends UnityAction {

    private static final String TAG = "CynoVioUnityCore.SetUserIdAction";

    public static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/setUserId");


    /**
     * The key that hasParameters checks and optString reads.
     */
    private static final String USER_ID_KEY = "userId";

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        // Logged before the null check, so a missing payload still shows up as "payload: null".
        UnityLog.d(TAG, "payload: " + payload);

        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // Without this check, optString would quietly return an empty string for a missing key.
        if (!ValidatePayload.hasParameters(payload, USER_ID_KEY)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("SetUserId must have userId parameter")
                    .build();
        }

        // optString converts non-string values to text, so {"userId":42} sets the id to "42".
        Sdk.setUserId(payload.optString(USER_ID_KEY));
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

}
