/*
 * Registers the Unity-facing logger actions with UnityActionRegistry: five general actions and
 * three instance actions. Each initialize call creates all eight of them fresh.
 */
package com.cynovio.android.unity.logger;

import com.cynovio.android.unity.core.UnityActionRegistry;
import com.cynovio.android.unity.logger.actions.ExceptionLogAction;
import com.cynovio.android.unity.logger.actions.InitializeAction;
import com.cynovio.android.unity.logger.actions.InstanceInitializeAction;
import com.cynovio.android.unity.logger.actions.InstanceLogAction;
import com.cynovio.android.unity.logger.actions.InstanceSetUserFieldAction;
import com.cynovio.android.unity.logger.actions.LogAction;
import com.cynovio.android.unity.logger.actions.SetLoggerListenerAction;
import com.cynovio.android.unity.logger.actions.SetUserFieldAction;

public class CynoVioUnityLogger {

    /**
     * Private constructor: the class offers only the static initialize method.
     */
    private CynoVioUnityLogger() {
    }

    /**
     * Initialize logger plugin
     */
    public static void initialize() {
        // Every action is constructed with no arguments, unlike the core initialize action, which
        // needs an Activity.
        UnityActionRegistry.registerAction(new InitializeAction());
        UnityActionRegistry.registerAction(new LogAction());
        UnityActionRegistry.registerAction(new ExceptionLogAction());
        UnityActionRegistry.registerAction(new SetUserFieldAction());
        UnityActionRegistry.registerAction(new SetLoggerListenerAction());

        // instance actions
        UnityActionRegistry.registerAction(new InstanceInitializeAction());
        UnityActionRegistry.registerAction(new InstanceLogAction());
        UnityActionRegistry.registerAction(new InstanceSetUserFieldAction());
    }
}
