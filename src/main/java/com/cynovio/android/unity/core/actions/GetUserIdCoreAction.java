package com.cynovio.android.unity.core.actions;

import com.cynovio.android.Sdk;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

public class GetUserIdCoreAction extends UnityAction {

    private static final String TAG = "CynoVioUnityCore.GetUserIdAction";

    public static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/getUserId");


    /**
     * Replies with the value of Sdk.getUserId() under "userId"; the request payload is never read, so any
     * request gets the same reply.
     */
    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        return NativeMessage.newBuilder(this)
                .put("userId", Sdk.getUserId())
                .build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

}
