/*
 * Passes a list of policy names from a Unity request to Sdk.setOptionalPolicies. The payload must
 * carry a properties array, and each element is read as a string into a new list. The Sdk is
 * called only when every check and every element succeed, and a default reply follows.
 */
package com.cynovio.android.unity.core.actions;

import com.cynovio.android.Sdk;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetOptionalPoliciesCoreAction extends UnityAction {

    private static final String TAG = "CynoVioUnityCore.SetOptionalPoliciesAction";

    public static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/setOptionalPolicies");

    /**
     * Payload key that holds the array; it is also used in the error messages.
     */
    private static final String PROPERTIES_KEY = "properties";

    /**
     * Checks run in order: payload present, key present, value an array, elements readable as
     * strings. The first failure answers INVALID_PARAMETER, and Sdk.setOptionalPolicies is not called.
     */
    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // A failure here gives the message "setOptionalPolicies must have properties parameters",
        // built from PROPERTIES_KEY.
        if (!ValidatePayload.hasParameters(payload, PROPERTIES_KEY)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("setOptionalPolicies must have %s parameters", PROPERTIES_KEY))
                    .build();
        }

        // optJSONArray returns null when the value is not an array, so {"properties":"a,b"} fails
        // here even though the key passed the presence check.
        JSONArray propertiesArray = payload.optJSONArray(PROPERTIES_KEY);
        if (propertiesArray == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("%s must be array", PROPERTIES_KEY))
                    .build();
        }

        // An empty array passes and hands Sdk.setOptionalPolicies an empty list.
        int length = propertiesArray.length();
        // Elements are copied in array order, so ["b","a"] reaches the Sdk as b, then a.
        List<String> properties = new ArrayList<>();
        // A JSONException from any element aborts the whole call, so Sdk.setOptionalPolicies gets every element or is
        // not called at all.
        try {
            for (int i = 0; i < length; i++) {
                properties.add(propertiesArray.getString(i));
            }
        } catch (JSONException e) {
            // The JSONException text is appended so the caller sees why the element was rejected.
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Value at " + PROPERTIES_KEY + " cannot get string : " + e.getMessage())
                    .build();
        }

        // Called once per successful request, and only after all validation.
        Sdk.setOptionalPolicies(properties);
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

}
