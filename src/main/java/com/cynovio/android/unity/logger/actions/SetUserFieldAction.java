/*
 * Handles the logger/setUserField request for the static logger. It reads key and value from the
 * payload, rejects either one when it is empty, and otherwise sets the pair on StaticLogger. Each
 * rejection returns INVALID_PARAMETER with a message naming the field at fault.
 */
package com.cynovio.android.unity.logger.actions;

import android.text.TextUtils;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import com.cynovio.android.logger.StaticLogger;

import org.json.JSONObject;

public class SetUserFieldAction extends UnityAction {
    private static final CynoVioUnityUri uri =
            CynoVioUnityUri.parse("toast://logger/setUserField");

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        final String TAG = "CynoVioUnityLogger.SetUserFieldAction";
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

        // 2. Load SetUserField
        String key = pn.optString("key");
        // optString returns an empty string for a missing key, so the checks below catch a missing
        // field and an empty one alike.
        String value = pn.optString("value");

        // The key is checked first, so when both are empty only the key is reported.
        if (TextUtils.isEmpty(key)) {
            //setUserField 실패
            return NativeMessage.newBuilder(this)
                                .setSuccess(false)
                                .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                                .setResultMessage("setUserField must have \"key\" parameter")
                                .build();
        }

        if (TextUtils.isEmpty(value)) {
            //setUserField 실패
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("setUserField must have \"value\" parameter")
                    .build();
        }

        // Reached only when both strings are non-empty.
        StaticLogger.setUserField(key, value);
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }
}
