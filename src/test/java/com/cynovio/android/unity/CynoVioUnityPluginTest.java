/*
 * Sends JSON requests to the plug-in's static request entry, as the game would, and checks the
 * JSON replies and the listener messages the plug-in pushes to Unity. Each request names an action
 * by URI and carries a transaction id that the reply echoes. The reply's isSuccessful and
 * resultCode report the outcome. Messages pushed to Unity collect in a queue on the Unity player
 * class, which setUp clears so each test sees only its own. The class starts its own local server
 * directly, not through the logger tests' helper, and points the URL override at it.
 */
package com.cynovio.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cynovio.android.Sdk;
import com.cynovio.android.logger.api.LoggerUrlOverride;
import com.cynovio.android.logger.StaticLogger;
import com.cynovio.android.unity.core.UnitySendMessageCallback;
import com.cynovio.server.LogCollectorServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Unity's calls through the plug-in's static entry, with the Unity player stand-in. The config
 * gives this class a sandbox of its own, so the once-a-process static logger that it starts is not
 * the one that other test classes start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cynovio.android.unity")
public class CynoVioUnityPluginTest {
    private static final long WAIT = 10000;
    /**
     * Static and started once, so every test in this class shares one server and the override is
     * set only once.
     */
    private static LogCollectorServer server;

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new LogCollectorServer(0).start();
            LoggerUrlOverride.setOverrideUrl(server.getBaseUrl());
        }
        // A fresh activity is made for each test and set as the current activity. One test sets it
        // to null to check the missing-activity reply.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        CynoVioUnityPlugin.initialize(activity);
        // Cleared after initialize so messages from setup or earlier tests cannot satisfy
        // awaitUnityMessage.
        UnityPlayer.sentMessages.clear();
    }

    /**
     * The request is sent as text and the reply parsed back. payload is left out entirely when
     * null, which the missing-payload checks depend on.
     */
    private static JSONObject call(String uri, String transactionId, JSONObject payload) throws Exception {
        JSONObject request = new JSONObject().put("uri", uri).put("transactionId", transactionId);
        if (payload != null) {
            request.put("payload", payload);
        }
        return new JSONObject(CynoVioUnityPlugin.request(request.toString()));
    }

    /**
     * Failure messages include the whole reply.
     */
    private static void assertReply(JSONObject reply, boolean success, int resultCode) throws Exception {
        assertEquals(reply.toString(), success, reply.getBoolean("isSuccessful"));
        assertEquals(reply.toString(), resultCode, reply.getInt("resultCode"));
    }

    /** The next message sent to that Unity method, or null. */
    private static JSONObject awaitUnityMessage(String method) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        String[] sent;
        while ((sent = UnityPlayer.sentMessages.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (method.equals(sent[1])) {
                // Every message to Unity must target the plug-in's one game object.
                assertEquals(UnitySendMessageCallback.GAME_OBJECT_NAME, sent[0]);
                return new JSONObject(sent[2]);
            }
        }
        return null;
    }

    @Test
    public void aRequestReachesTheActionOfItsUriAndOtherRequestsAnswerErrors() throws Exception {
        Sdk.setUserId("player-1");
        // A known action answers success with code 0, echoing the uri and transaction id, with its
        // result in payload.
        JSONObject reply = call("toast://core/getUserId", "tx-1", null);
        assertReply(reply, true, 0);
        assertEquals("toast://core/getUserId", reply.getString("uri"));
        assertEquals("tx-1", reply.getString("transactionId"));
        assertEquals("player-1", reply.getJSONObject("payload").getString("userId"));

        // An unknown action under a valid URI answers code 2 and still echoes the transaction id.
        JSONObject unknown = call("toast://core/unknownAction", "tx-2", null);
        assertReply(unknown, false, 2);
        assertEquals("tx-2", unknown.getString("transactionId"));
        // {projectKey} stands for one path segment only.
        assertReply(call("toast://logger/a/b/log", "tx-3", new JSONObject()), false, 2);
        // A URI without the scheme and text that is not JSON both answer code 1.
        assertReply(call("core/getUserId", "tx-4", null), false, 1);
        assertReply(new JSONObject(CynoVioUnityPlugin.request("{not json")), false, 1);
    }

    @Test
    public void coreActionsRunThroughTheCoreSdk() throws Exception {
        assertReply(call("toast://core/initialize", "c-1", null), true, 0);
        assertTrue(Sdk.isInitialized());

        // Setters take their value from a named payload key, and getters return it in payload.
        assertReply(call("toast://core/setUserId", "c-2", new JSONObject().put("userId", "player-7")), true, 0);
        assertEquals("player-7", call("toast://core/getUserId", "c-3", null).getJSONObject("payload").getString("userId"));

        assertReply(call("toast://core/setDebugMode", "c-4", new JSONObject().put("debugMode", true)), true, 0);
        assertTrue(call("toast://core/isDebugMode", "c-5", null).getJSONObject("payload").getBoolean("debugMode"));
        call("toast://core/setDebugMode", "c-6", new JSONObject().put("debugMode", false));
        assertFalse(Sdk.isDebugMode());

        JSONObject policies = new JSONObject().put("properties", new JSONArray().put("ads").put("analytics"));
        assertReply(call("toast://core/setOptionalPolicies", "c-7", policies), true, 0);
        // properties must be a JSON array, and its order is kept in Sdk.getOptionalPolicies.
        assertEquals(Arrays.asList("ads", "analytics"), Sdk.getOptionalPolicies());
    }

    @Test
    public void actionsRefuseMissingOrWrongPayloadsAndAMissingActivity() throws Exception {
        // With no payload key at all, the reply is code 1 with this exact message.
        JSONObject noPayload = call("toast://core/setUserId", "p-1", null);
        assertReply(noPayload, false, 1);
        assertEquals("Payload does not exist in received message", noPayload.getString("resultMessage"));
        // Each of the following answers code 1: a wrong key name, a string where an array is
        // needed, a log with only a level, an empty user field value, an empty dmpData, and a
        // listener with only a success name.
        assertReply(call("toast://core/setUserId", "p-2", new JSONObject().put("id", "x")), false, 1);
        assertReply(call("toast://core/setOptionalPolicies", "p-3", new JSONObject().put("properties", "ads")), false, 1);
        assertReply(call("toast://logger/log", "p-4", new JSONObject().put("level", "INFO")), false, 1);
        assertReply(call("toast://logger/setUserField", "p-5", new JSONObject().put("key", "k").put("value", "")), false, 1);
        assertReply(call("toast://logger/exception", "p-6", new JSONObject().put("logLevel", "ERROR")
                .put("logType", "CRASH_FROM_UNITY").put("message", "m").put("dmpData", "")), false, 1);
        assertReply(call("toast://logger/setLoggerListener", "p-7", new JSONObject().put("success", "OnSuccess")), false, 1);

        // With no current activity, initialize answers code 3.
        UnityPlayer.currentActivity = null;
        assertReply(call("toast://core/initialize", "p-8", null), false, 3);
    }

    @Test
    public void loggerActionsSendLogsAndTheListenerEventsReachUnity() throws Exception {
        call("toast://core/initialize", "l-0", null);
        // logger/initialize needs projectKey in its payload, so an empty payload answers code 1.
        assertReply(call("toast://logger/initialize", "l-1", new JSONObject()), false, 1);
        JSONObject init = new JSONObject().put("projectKey", "unity-app");
        assertReply(call("toast://logger/initialize", "l-2", init), true, 0);
        assertTrue(StaticLogger.isInitialized());
        // The static logger starts once a process: a second start is answered with an error.
        assertReply(call("toast://logger/initialize", "l-2b", init), false, 3);

        // Each listener outcome is mapped to the Unity method name that receives it.
        JSONObject listener = new JSONObject().put("success", "OnLogSuccess").put("filter", "OnLogFilter")
                .put("save", "OnLogSave").put("error", "OnLogError");
        assertReply(call("toast://logger/setLoggerListener", "l-3", listener), true, 0);
        assertReply(call("toast://logger/setUserField", "l-4", new JSONObject().put("key", "guild").put("value", "south")), true, 0);
        // A lower-case level is accepted and reported as WARN, and user fields come back as nested
        // JSON in the event.
        JSONObject log = new JSONObject().put("level", "warn").put("message", "unity log 1")
                .put("userFields", new JSONObject().put("stage", 3));
        assertReply(call("toast://logger/log", "l-5", log), true, 0);

        // The success event goes to Unity under the listener's success URI and carries the
        // transaction id of the setLoggerListener request, not that of the log call.
        JSONObject event = awaitUnityMessage("OnLogSuccess");
        assertNotNull(event);
        assertEquals("toast://logger/listener/success", event.getString("uri"));
        assertEquals("l-3", event.getString("transactionId"));
        JSONObject sentLog = event.getJSONObject("payload").getJSONObject("log");
        assertEquals("unity log 1", sentLog.getString("message"));
        assertEquals("WARN", sentLog.getString("level"));
        assertEquals(3, sentLog.getJSONObject("userFields").getInt("stage"));

        JSONObject exception = new JSONObject().put("logLevel", "FATAL").put("logType", "CRASH_FROM_UNITY")
                .put("message", "NullReferenceException").put("dmpData", "c3RhY2s=");
        assertReply(call("toast://logger/exception", "l-6", exception), true, 0);
        JSONObject crash = awaitUnityMessage("OnLogSuccess");
        assertNotNull(crash);
        // For an exception log, the reported log carries the transaction id of the request that
        // sent it.
        assertEquals("l-6", crash.getJSONObject("payload").getJSONObject("log").getString("transactionId"));
    }

    @Test
    public void perProjectLoggersAreMadeLoggedToAndRefusedBeforeInitialize() throws Exception {
        JSONObject log = new JSONObject().put("type", "GAME").put("level", "info").put("message", "project log")
                .put("userFields", new JSONObject().put("zone", 7));
        // A project logger that was never initialized answers code 100.
        assertReply(call("toast://logger/project-b/log", "i-1", log), false, 100);

        // The path segment project-a names the logger, and a second initialize for the same key
        // answers code 3.
        JSONObject init = new JSONObject().put("projectKey", "project-a").put("serviceZone", "REAL").put("setting", "DEFAULT");
        JSONObject reply = call("toast://logger/project-a/initialize", "i-2", init);
        assertReply(reply, true, 0);
        assertEquals("toast://logger/project-a/initialize", reply.getString("uri"));
        assertReply(call("toast://logger/project-a/initialize", "i-3", init), false, 3);

        assertReply(call("toast://logger/project-a/setUserField", "i-4", new JSONObject().put("key", "hero").put("value", "mage")), true, 0);
        assertReply(call("toast://logger/project-a/log", "i-5", log), true, 0);
        JSONObject sent = server.awaitLog("body", "project log", WAIT);
        assertNotNull(sent);
        assertEquals("GAME", sent.getString("logType"));
        assertEquals("INFO", sent.getString("logLevel"));
        // A numeric user field reaches the server as a string, and the project logger's user field
        // is added to its log.
        assertEquals("7", sent.getString("zone"));
        assertEquals("mage", sent.getString("hero"));
    }
}
