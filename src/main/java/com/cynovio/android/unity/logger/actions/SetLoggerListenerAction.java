/*
 * Handles the logger/setLoggerListener request. It parses the four Unity method names from the
 * payload and registers on the static logger a LoggerListenerCallback that reports success,
 * filter, save and error events back to those methods. The callback keeps this action, so later
 * events reuse its transaction id.
 */
package com.cynovio.android.unity.logger.actions;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import com.cynovio.android.logger.StaticLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLoggerListenerAction extends UnityAction {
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

        // 2. Verify success, filter, save and error parameters
        LoggerListenerCallback.ListenerMethodNames ln;

        // A JSONException from the constructor means at least one method name is missing, and the
        // request is rejected before any listener is registered.
        try {
            ln = new LoggerListenerCallback.ListenerMethodNames(payload);
        }
        catch (JSONException e) {
            return NativeMessage.newBuilder(this)
                             .setSuccess(false)
                             .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                             .setResultMessage("Logger.SetLoggerListener must have method names of listener")
                             .build();
        }


        // 3. Call SetLoggerListener
        StaticLogger.setLoggerListener(new LoggerListenerCallback(this, ln));

        // 4. Send success message.
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        // The URI is parsed on every call rather than held in a static field.
        return CynoVioUnityUri.parse("toast://logger/setLoggerListener");
    }

}
