// Stand-in for the Unity engine's player class (com.unity3d.player.UnityPlayer, shipped only inside
// the Unity Editor). It holds the Activity that Unity runs in and records and prints each
// UnitySendMessage call instead of handing it to a GameObject.
package com.unity3d.player;

import android.app.Activity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Each call as {gameObject, methodName, message}, in the order sent. */
    public static final BlockingQueue<String[]> sentMessages = new LinkedBlockingQueue<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[] {gameObject, methodName, message});
        System.out.println("UnitySendMessage(" + gameObject + ", " + methodName + "): " + message);
    }
}
