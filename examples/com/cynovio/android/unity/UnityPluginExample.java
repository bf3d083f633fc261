/*
 * Drives the Unity plug-in the way the C# side would, under Robolectric. A log collector is
 * started and the logger's URL override is pointed at it. A built activity is set as UnityPlayer's
 * current activity and handed to CynoVioUnityPlugin.initialize. Request JSON strings then go one
 * by one through CynoVioUnityPlugin.request, and each request and its reply are printed. The test
 * ends by waiting for the collector to see the sent log and for a message to Unity, then stops the
 * collector.
 */
package com.cynovio.android.unity;

import android.app.Activity;

import com.cynovio.android.logger.api.LoggerUrlOverride;
import com.cynovio.server.LogCollectorServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * Unity's part: starts the plug-in with the Unity Activity, sends request JSON as the C# side
 * does, and prints each reply. The Unity player stand-in prints what the plug-in sends to Unity;
 * logs go to the log collector stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginExample {
    /**
     * Incremented before each request is built, so the first request carries "1" and every later
     * one a distinct, higher number.
     */
    private int transactionId;

    private void send(String uri, String payload) {
        String request = "{\"uri\":\"" + uri + "\",\"transactionId\":\"" + (++transactionId) + "\""
                + (payload == null ? "" : ",\"payload\":" + payload) + "}";
        System.out.println("Unity   -> " + request);
        System.out.println("plug-in -> " + CynoVioUnityPlugin.request(request));
    }

    @Test
    public void run() throws Exception {
        LogCollectorServer collector = new LogCollectorServer(0).start();
        LoggerUrlOverride.setOverrideUrl(collector.getBaseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        CynoVioUnityPlugin.initialize(activity);

        send("toast://core/initialize", null);
        send("toast://core/setUserId", "{\"userId\":\"unity-player-1\"}");
        send("toast://logger/initialize", "{\"projectKey\":\"unity-example\",\"serviceZone\":\"REAL\"}");
        send("toast://logger/setLoggerListener",
                "{\"success\":\"OnLogSuccess\",\"filter\":\"OnLogFilter\",\"save\":\"OnLogSave\",\"error\":\"OnLogError\"}");
        send("toast://logger/log", "{\"level\":\"INFO\",\"message\":\"Hello from Unity\",\"userFields\":{\"scene\":\"title\"}}");
        // A log request with no level, so the printed reply shows how the plug-in answers it.
        send("toast://logger/log", "{\"message\":\"a request without a level\"}");

        // Blocks on the collector until a log whose body carries the Unity message arrives or the
        // 10000 limit passes, then prints what it got.
        System.out.println("log collector got: " + collector.awaitLog("body", "Hello from Unity", 10000));
        // Takes at most one message sent to Unity, waiting up to 10 seconds, so the listener
        // callbacks have time to arrive before the collector stops.
        UnityPlayer.sentMessages.poll(10, TimeUnit.SECONDS);
        collector.stop();
    }
}
