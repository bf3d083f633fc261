/*
 * Sets the Sdk debug flag from the debugMode field of a Unity request's payload, and fails with
 * INVALID_PARAMETER only when there is no payload.
 */
package com.cynovio.android.unity.core.actions;

import com.cynovio.android.Sdk;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONObject;

public class SetDebugModeCoreAction extends UnityAction {

    private static final String TAG = "CynoVioUnityCore.SetDebugModeAction";

    public static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/setDebugMode");

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        // A missing payload leaves the flag unchanged.
        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // optBoolean yields false when debugMode is missing or is not a boolean. So {} or
        // {"debugMode":"yes"} switches debug mode off rather than failing, while the string "true"
        // counts as true.
        Sdk.setDebugMode(payload.optBoolean("debugMode"));
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

}
