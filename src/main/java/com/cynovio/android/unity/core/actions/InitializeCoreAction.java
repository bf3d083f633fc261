/*
 * Handles the core initialize request. It needs a non-null activity from getUnityActivity(). On
 * the first call only, it starts the Sdk with that activity's application context and records the
 * constructor's activity in ActivityHolder.
 */
package com.cynovio.android.unity.core.actions;

import android.app.Activity;

import com.cynovio.android.Sdk;
import com.cynovio.android.app.ActivityHolder;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

public class InitializeCoreAction extends UnityAction {

    private static final String TAG = "CynoVioUnityCore.InitializeAction";

    public static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/initialize");

    /**
     * Stored at construction and later handed to ActivityHolder; it is separate from the activity
     * that getUnityActivity() returns.
     */
    private final Activity mActivity;

    public InitializeCoreAction(Activity activity) {
        mActivity = activity;
    }

    /**
     * Initialize core plugin
     */
    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        Activity activity = getUnityActivity();
        // Checked before Sdk.isInitialized(), so a null activity gives PLUGIN_INTERNAL_ERROR even
        // when the Sdk is already running.
        if (activity == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("UnityActivity is null")
                    .build();
        }

        // Guarded by Sdk.isInitialized(): when it is true, nothing is set up, but success is still returned.
        if (!Sdk.isInitialized()) {
            Sdk.initialize(activity.getApplicationContext());
            ActivityHolder.setCurrentActivity(mActivity);
        }

        // The first call and every later call end here with the same default reply.
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }
}
