package com.cynovio.android.unity.core;

import com.unity3d.player.UnityPlayer;

/**
 * Sends a message to a method of the plug-in's GameObject in Unity.
 */
public class UnitySendMessageCallback {

    /** The GameObject that receives the plug-in's messages on the Unity side. */
    public static final String GAME_OBJECT_NAME = "CynoVioUnityPlugin";

    private final String unityMethodName;

    public UnitySendMessageCallback(String unityMethodName) {
        this.unityMethodName = unityMethodName;
    }

    public void onCallback(String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, unityMethodName, message);
    }
}
