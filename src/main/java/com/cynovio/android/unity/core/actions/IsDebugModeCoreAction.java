/*
 * Answers a Unity request with the Sdk's current debug flag under the key debugMode; the request
 * itself is not read.
 */
package com.cynovio.android.unity.core.actions;

import com.cynovio.android.Sdk;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

public class IsDebugModeCoreAction extends UnityAction {

    private static final String TAG = "CynoVioUnityCore.IsDebugModeAction";

    /**
     * The same key that SetDebugModeCoreAction reads from its payload.
     */
    private static final String DEBUG_MODE_KEY = "debugMode";

    public static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/isDebugMode");

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        // Nothing is cached; Sdk.isDebugMode() is read afresh on each request.
        return NativeMessage.newBuilder(this)
                .put(DEBUG_MODE_KEY, Sdk.isDebugMode())
                .build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

}
