package com.cynovio.android.unity;

import android.app.Activity;

import com.cynovio.android.unity.core.UnityActionRegistry;
import com.cynovio.android.unity.core.actions.GetUserIdCoreAction;
import com.cynovio.android.unity.core.actions.InitializeCoreAction;
import com.cynovio.android.unity.core.actions.IsDebugModeCoreAction;
import com.cynovio.android.unity.core.actions.SetDebugModeCoreAction;
import com.cynovio.android.unity.core.actions.SetOptionalPoliciesCoreAction;
import com.cynovio.android.unity.core.actions.SetUserIdCoreAction;
import com.cynovio.android.unity.logger.CynoVioUnityLogger;

/**
 * What Unity's C# side calls (AndroidJavaClass.CallStatic): initialize once with the Unity
 * Activity, then request(...) for every action.
 */
public final class CynoVioUnityPlugin {

    private CynoVioUnityPlugin() {
    }

    /**
     * Registers the core actions and the logger plug-in's actions.
     */
    public static void initialize(Activity activity) {
        UnityActionRegistry.registerAction(new InitializeCoreAction(activity));
        UnityActionRegistry.registerAction(new GetUserIdCoreAction());
        UnityActionRegistry.registerAction(new SetUserIdCoreAction());
        UnityActionRegistry.registerAction(new IsDebugModeCoreAction());
        UnityActionRegistry.registerAction(new SetDebugModeCoreAction());
        UnityActionRegistry.registerAction(new SetOptionalPoliciesCoreAction());

        CynoVioUnityLogger.initialize();
    }

    /**
     * Runs one request {"uri", "transactionId", "payload"} and returns the reply JSON.
     */
    public static String request(String requestJson) {
        return UnityActionRegistry.dispatch(requestJson);
    }
}
