/*
 * Exercises Gamebase initialization, launching status, log level, heartbeat, server push,
 * analytics, logger and utility calls under Robolectric against a local gateway server. setUp runs
 * the init provider and starts a fresh gateway. Tests initialize when they need to and wait on
 * Result, which idles the main looper while polling so main-thread callbacks get delivered.
 * Observers, event handlers and server push listeners are registered on the static facade, so
 * tearDown removes them all. The logger's initialization lasts for the whole process, and the
 * logger tests branch on whether it has already happened.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.cynovio.android.Sdk;
import com.cynovio.android.logger.api.LoggerUrlOverride;
import com.cynovio.android.logger.StaticLogger;
import com.cynovio.server.LogCollectorServer;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.util.PermissionsUtil;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launchingcore.LaunchingManager;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.server.GatewayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The core jobs of the Gamebase facade against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseCoreTest {
    private GatewayServer gateway;
    private Activity activity;

    /** The game's configuration, pointed at the gateway stand-in. */
    static final class LocalConfiguration extends GamebaseConfiguration.Builder {
        LocalConfiguration(String serverUrl) {
            super("gamebase-test-app", "1.0.0", "GG");
            mServerUrl = serverUrl;
        }
    }

    /** A callback's data and error, once it has come. */
    static class Result<T> {
        final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

        /**
         * Each call makes a new callback, but all of them write to the same queue.
         */
        GamebaseDataCallback<T> callback() {
            return (data, exception) -> queue.add(new Object[]{data, exception});
        }

        /**
         * Waits about 10 seconds: 200 polls of 50 ms. Idling the main looper before each poll runs
         * the posted work that delivers the callback. It throws if nothing came.
         */
        Object[] await() throws InterruptedException {
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                final Object[] result = queue.poll(50, TimeUnit.MILLISECONDS);
                if (result != null) {
                    return result;
                }
            }
            throw new AssertionError("no callback");
        }
    }

    @Before
    public void setUp() throws Exception {
        // what the system does at the app's start: it creates the manifest's providers
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        gateway = new GatewayServer().startAndWait();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The facade keeps these registrations statically, and they would otherwise receive the
        // next test's messages.
        Gamebase.removeAllEventHandler();
        Gamebase.removeAllObserver();
        Gamebase.removeAllServerPushEvent();
        gateway.stop();
    }

    /**
     * Returns the raw data and error pair so that failure tests can read the code.
     */
    private Object[] initialize(GamebaseConfiguration.Builder builder) throws InterruptedException {
        final Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(activity, builder.build(), result.callback());
        return result.await();
    }

    private LaunchingInfo initializeOk() throws InterruptedException {
        final Object[] result = initialize(new LocalConfiguration(gateway.getUrl()));
        assertNull(result[1]);
        return (LaunchingInfo) result[0];
    }

    /**
     * Only for results that hold an exception.
     */
    private static int code(Object[] result) {
        return ((GamebaseException) result[1]).getCode();
    }

    @Test
    public void initializeGetsTheLaunchingInfoAfterTheInitProviderRan() throws Exception {
        final LaunchingInfo info = initializeOk();

        assertEquals(200, info.getStatus().getCode());
        assertTrue(Gamebase.isInitialized());
        assertEquals(200, Gamebase.Launching.getLaunchingStatus());
        assertEquals("GAME", Gamebase.Launching.getLaunchingInformations().getAppTypeCode());
        assertFalse(Gamebase.isSandbox());
        assertEquals("gamebase-test-app", gateway.requests.get(0).appId);
        // The first request the gateway saw was the launching request, tagged with the configured
        // app id.
        assertEquals("getLaunching", gateway.requests.get(0).apiId);
    }

    @Test
    public void initializeReportsEachFailure() throws Exception {
        // no server at the URL
        final GatewayServer stopped = new GatewayServer().startAndWait();
        // Starting and then stopping a server gives a URL with nothing listening. Initialization
        // against it fails with code 110.
        final String deadUrl = stopped.getUrl();
        stopped.stop();
        assertEquals(110, code(initialize(new LocalConfiguration(deadUrl))));
        assertFalse(Gamebase.isInitialized());

        // the gateway refuses the launching request
        gateway.handle("getLaunching", request -> GatewayServer.Reply.fail(-4000001, "unknown app"));
        assertEquals(-4000001, code(initialize(new LocalConfiguration(gateway.getUrl()))));

        // a launching body that is not encrypted with the app id
        gateway.handle("getLaunching", request -> GatewayServer.Reply.ok("{\"status\":{\"code\":200}}"));
        // Initialization fails with code 8999, and the SDK stays uninitialized.
        assertEquals(8999, code(initialize(new LocalConfiguration(gateway.getUrl()))));
        assertFalse(Gamebase.isInitialized());
    }

    @Test
    public void withoutTheInitProviderActiveAppReadiesTheSdkForInitialize() throws Exception {
        // a process in which the init provider has not run
        final java.lang.reflect.Field appContext = GamebaseCore.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(GamebaseCore.getInstance(), null);
        assertEquals(32, code(initialize(new LocalConfiguration(gateway.getUrl()))));

        Gamebase.activeApp(activity);
        assertEquals(200, initializeOk().getStatus().getCode());
    }

    @Test
    public void aSecondInitializeRunsAgain() throws Exception {
        initializeOk();
        // Only the gateway's answer changes. The second initialize must fetch it again to see 503.
        gateway.setLaunchingInfo(GatewayServer.defaultLaunchingInfo(503, "Maintenance"));
        // the cache is cleared, so the new status is fetched
        assertEquals(503, initializeOk().getStatus().getCode());
        assertTrue(Gamebase.isInitialized());
    }

    @Test
    public void aLaunchingStatusAskedBeforeAnyLaunchingInfoIsCachedStillAnswers() throws Exception {
        initializeOk();
        final Result<LaunchingStatus> status = new Result<>();
        // A standalone manager with 60-second intervals and no-op listeners. Its user provider is
        // set before the request is made. It answers a status with code 200 although it has cached
        // no launching info of its own.
        final LaunchingManager manager = new LaunchingManager(60_000, 60_000, changed -> { }, info -> { });
        manager.setUserProvider(GamebaseParameterErrors.getInstance());
        manager.requestLaunchingStatus(status.callback());
        assertEquals(200, ((LaunchingStatus) status.await()[0]).getCode());
    }

    @Test
    public void launchingNoticeOrStatusShowsAPopupWhenPopupsAreOn() throws Exception {
        gateway.setLaunchingInfo(GatewayServer.defaultLaunchingInfo(200, "In service")
                .put("notice", new JSONObject().put("title", "Update").put("message", "A new version is out")));
        initialize(new LocalConfiguration(gateway.getUrl()).enablePopup(true));
        // Idling the looper lets the posted popup show before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("A new version is out", shadowOf(dialog).getMessage().toString());

        // without a notice, an app that is not in service shows its status
        gateway.setLaunchingInfo(GatewayServer.defaultLaunchingInfo(503, "Under maintenance"));
        initialize(new LocalConfiguration(gateway.getUrl()).enablePopup(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Under maintenance", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aChangedLaunchingStatusReachesObserversAndStopsLogins() throws Exception {
        initializeOk();
        final BlockingQueue<ObserverMessage> observed = new LinkedBlockingQueue<>();
        Gamebase.addObserver(observed::add);
        // Only the gateway changes. The client learns of the new status when the login below meets
        // it.
        gateway.setLaunchingInfo(GatewayServer.defaultLaunchingInfo(503, "Under maintenance"));

        final Result<AuthToken> login = new Result<>();
        Gamebase.login(activity, "guest", login.callback());
        // The login fails with code 3701, and observers receive a launching message carrying the
        // new status code 503.
        assertEquals(3701, code(login.await()));
        final ObserverMessage message = observed.poll(10, TimeUnit.SECONDS);
        assertEquals("launching", message.type);
        assertEquals(503, message.data.get("code"));
    }

    @Test
    public void launchingLogPolicyAndDebugModeSetTheLogLevel() throws Exception {
        gateway.setLaunchingInfo(GatewayServer.defaultLaunchingInfo(200, "In service")
                .put("tcgbForceRemoteSettings", new JSONObject().put("log", new JSONObject().put("policy", "ON").put("reason", "test"))));
        initializeOk();
        assertEquals(com.pridalio.android.gamebase.base.log.Logger.VERBOSE, com.pridalio.android.gamebase.base.log.Logger.getLogLevel());

        gateway.setLaunchingInfo(GatewayServer.defaultLaunchingInfo(200, "In service"));
        initializeOk();
        // Without a forced policy, debug mode decides the level: off gives WARN and on gives
        // VERBOSE. The underlying Sdk's debug flag follows it.
        Gamebase.setDebugMode(false);
        assertEquals(com.pridalio.android.gamebase.base.log.Logger.WARN, com.pridalio.android.gamebase.base.log.Logger.getLogLevel());
        Gamebase.setDebugMode(true);
        assertEquals(com.pridalio.android.gamebase.base.log.Logger.VERBOSE, com.pridalio.android.gamebase.base.log.Logger.getLogLevel());
        assertTrue(Gamebase.isDebugMode());
        assertTrue(Sdk.isDebugMode());
        // Turning debug mode off again keeps later tests at the default level.
        Gamebase.setDebugMode(false);
    }

    @Test
    public void settingsAndSystemInfo() throws Exception {
        initializeOk();
        Gamebase.setDisplayLanguageCode("ko");
        assertEquals("ko", Gamebase.getDisplayLanguageCode());

        // The expected SDK version is a literal, so this assertion must change with every version
        // bump.
        assertEquals("2.65.1", Gamebase.getSDKVersion());
        assertEquals(Locale.getDefault().getLanguage(), Gamebase.getDeviceLanguageCode());
        assertEquals(Locale.getDefault().getCountry(), Gamebase.getCountryCodeOfDevice());
        assertNotNull(Gamebase.getCountryCode());
        assertNotNull(Gamebase.getCarrierName());
        assertTrue(Gamebase.Network.isConnected());
        assertTrue(Gamebase.Network.getType() >= 0);

        final ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the facade reports not connected, with type TYPE_NOT and type
        // name "not".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Gamebase.Network.isConnected());
        assertEquals(DeviceInfoCollector.TYPE_NOT, Gamebase.Network.getType());
        assertEquals("not", Gamebase.Network.getTypeName());
    }

    /** Logs in as a guest (re-initializing first, so that the new heartbeat asks at once). */
    private String loginAsGuest() throws InterruptedException {
        initializeOk();
        final Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, "guest", result.callback());
        // The login's error slot must be empty before its token is read.
        final Object[] login = result.await();
        assertNull(login[1]);
        return ((AuthToken) login[0]).getUserId();
    }

    @Test
    public void heartbeatAnswersReachObserversAndEventHandlers() throws Exception {
        final BlockingQueue<ObserverMessage> observed = new LinkedBlockingQueue<>();
        final BlockingQueue<GamebaseEventMessage> events = new LinkedBlockingQueue<>();
        final Observer observer = observed::add;
        final String userId = loginAsGuest();
        Gamebase.addObserver(observer);
        Gamebase.addEventHandler(events::add);

        // The gateway answers heartbeats for this user with the state stored here. The login that
        // follows makes a heartbeat happen at once.
        gateway.userStates.put(userId, GatewayServer.BANNED_MEMBER);
        loginAsGuest();
        GamebaseEventMessage event = nextEvent(events, GatewayServer.BANNED_MEMBER);
        assertEquals("observerHeartbeat", event.category);
        final ObserverMessage message = observed.poll(10, TimeUnit.SECONDS);
        assertEquals("heartbeat", message.type);
        // The observer's message carries the ban text from the heartbeat answer.
        assertEquals("This account has been banned.", message.data.get("message"));

        gateway.userStates.put(userId, GatewayServer.SESSION_ENDED);
        // With the observer removed, only the event handler sees SESSION_ENDED. The observer queue
        // must stay empty for 200 ms.
        Gamebase.removeObserver(observer);
        observed.clear();
        loginAsGuest();
        nextEvent(events, GatewayServer.SESSION_ENDED);
        assertNull(observed.poll(200, TimeUnit.MILLISECONDS));

        // a revoked token logs the user out
        gateway.userStates.put(userId, GatewayServer.INVALID_TOKEN);
        loginAsGuest();
        // Events are skipped until a loggedOut event comes. If none arrives within 10 seconds the
        // poll returns null and the assertion below fails.
        do {
            event = events.poll(10, TimeUnit.SECONDS);
        } while (event != null && !"loggedOut".equals(event.category));
        assertNotNull(event);
        assertNull(Gamebase.getUserID());
    }

    /** The next heartbeat event with the code; the periodic heartbeat may still repeat the one before. */
    private static GamebaseEventMessage nextEvent(BlockingQueue<GamebaseEventMessage> events, int code) throws Exception {
        // Each poll waits up to 10 seconds and the test fails if nothing comes. event.data is
        // parsed as JSON to compare its code.
        GamebaseEventMessage event;
        do {
            event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event);
        } while (!"observerHeartbeat".equals(event.category) || new JSONObject(event.data).getInt("code") != code);
        return event;
    }

    @Test
    public void valuesWithAnInvalidCharacterUnderACheckedKeyAreNotSent() throws Exception {
        // The launching answer marks "<" as invalid under keys that match "channel". The channel
        // id holding "<" is dropped, while the character id is not under a checked key and is
        // sent.
        gateway.setLaunchingInfo(GatewayServer.defaultLaunchingInfo(200, "In service")
                .put("encryptionInvalidCharacters", new org.json.JSONArray().put("<"))
                .put("encryptionCheckingKeywords", new org.json.JSONArray().put("channel")));
        final String userId = loginAsGuest();
        final GameUserData userData = new GameUserData(3);
        userData.setChannelId("<script>");
        userData.setCharacterId("<hero>");
        Gamebase.Analytics.setGameUserData(userData);

        // Waits up to about 10 seconds, in steps of 100 ms, for the user's metadata to reach the
        // gateway.
        for (int i = 0; i < 100 && !gateway.userMeta.containsKey(userId); i++) {
            Thread.sleep(100);
        }
        final JSONObject meta = gateway.userMeta.get(userId).getJSONObject("userMetaData");
        // The channel id arrives absent or null instead of carrying "<script>".
        assertTrue(meta.isNull("channelId"));
        assertEquals("<hero>", meta.getString("characterId"));
    }

    @Test
    public void serverPushReachesServerPushEventsAndEventHandlers() throws Exception {
        initializeOk();
        final BlockingQueue<ServerPushData> pushes = new LinkedBlockingQueue<>();
        final BlockingQueue<GamebaseEventMessage> events = new LinkedBlockingQueue<>();
        final ServerPushEvent serverPushEvent = pushes::add;
        Gamebase.addServerPushEvent(serverPushEvent);
        Gamebase.addEventHandler(events::add);

        // One push with acknowledgement on yields two deliveries, each to both listener kinds.
        // First comes a "MessageReceived" notification without ack, then the push itself with ack.
        gateway.push("appKickout", "{\"reason\":\"maintenance\"}", true);

        final ServerPushData received = pushes.poll(10, TimeUnit.SECONDS);
        assertEquals("appKickoutMessageReceived", received.name);
        assertFalse(received.enableAck);
        final ServerPushData kickout = pushes.poll(10, TimeUnit.SECONDS);
        assertEquals("appKickout", kickout.name);
        assertTrue(kickout.enableAck);
        assertEquals("serverPushAppKickoutMessageReceived", events.poll(10, TimeUnit.SECONDS).category);
        final GamebaseEventMessage event = events.poll(10, TimeUnit.SECONDS);
        assertEquals("serverPushAppKickout", event.category);
        // The push's payload string is passed through in the event data under extras.
        assertEquals("{\"reason\":\"maintenance\"}", new JSONObject(event.data).getString("extras"));

        Gamebase.removeServerPushEvent(serverPushEvent);
        gateway.push("notice", "{}", false);
        assertEquals("serverPushNotice", events.poll(10, TimeUnit.SECONDS).category);
        // After removal, the server push listener gets nothing, while the event handler still
        // receives the notice.
        assertNull(pushes.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void loggerFacadeSendsThroughTheCynovioLogger() throws Exception {
        // The static logger can be initialized once per process. The collector URL must be
        // overridden before the first initialize so that logs reach a local collector.
        if (!StaticLogger.isInitialized()) {
            // the first logger of this run: it sends to a log collector stand-in of its own
            LoggerUrlOverride.setOverrideUrl(new LogCollectorServer(0).start().getBaseUrl());
            Gamebase.Logger.initialize(activity, LoggerConfiguration.newBuilder("gamebase-logger-key").build());
        }
        final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
        // Records each outcome with its message. Saved entries are ignored.
        Gamebase.Logger.setLoggerListener(new LoggerListener() {
            @Override
            public void onSuccess(LogEntry logEntry) {
                outcomes.add("sent:" + logEntry.getMessage());
            }

            @Override
            public void onFilter(LogEntry logEntry, LogFilter logFilter) {
                outcomes.add("filtered:" + logEntry.getMessage());
            }

            @Override
            public void onSave(LogEntry logEntry) {
            }

            @Override
            public void onError(LogEntry logEntry, GamebaseException exception) {
                outcomes.add("error:" + logEntry.getMessage());
            }
        });
        Gamebase.Logger.setUserField("stage", "boss");
        // The format arguments are applied before sending: "gamebase level %d" with 7 becomes
        // "gamebase level 7".
        Gamebase.Logger.info("gamebase level %d", 7);
        assertEquals("sent:gamebase level 7", outcomes.poll(10, TimeUnit.SECONDS));
        final Map<String, String> fields = new java.util.HashMap<>();
        fields.put("boss", "dragon");
        // The listener sees only the message of the report, not the throwable or the fields.
        Gamebase.Logger.report("gamebase boss fight failed", new IllegalStateException("no boss"), fields);
        assertEquals("sent:gamebase boss fight failed", outcomes.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void deprecatedLoggerInitializeTakesTheAppKeyOfTheManifest() throws Exception {
        final List<Integer> answers = new java.util.ArrayList<>();
        // Records 0 for success and the error code otherwise.
        final GamebaseCallback callback = exception -> answers.add(exception == null ? 0 : exception.getCode());
        Gamebase.Logger.initialize(activity, callback);

        final PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Gives the app manifest meta-data holding the logger app key, which the later initialize
        // calls read.
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("gamebase_toast_logger_app_key", "gamebase-manifest-key");
        // Checked before the next initialize, because that call changes the answer the test
        // expects.
        final boolean first = !StaticLogger.isInitialized();
        if (first) {
            LoggerUrlOverride.setOverrideUrl(new LogCollectorServer(0).start().getBaseUrl());
        }
        Gamebase.Logger.initialize(activity, callback);
        Gamebase.Logger.initialize(activity, callback);
        // no app key; then initialized, unless an earlier test of this process did it; then already initialized
        assertEquals(Arrays.asList(3, first ? 0 : 6048, 6048), answers);
        assertTrue(StaticLogger.isInitialized());
    }

    @Test
    public void internalReportSendsTheInitializationThroughTheCynovioLogger() throws Exception {
        // The previous override is restored in finally so that later logger tests keep sending to
        // their own collector.
        final java.net.URL previous = LoggerUrlOverride.getOverrideUrl();
        final LogCollectorServer collector = new LogCollectorServer(0).start();
        LoggerUrlOverride.setOverrideUrl(collector.getBaseUrl());
        try {
            gateway.setLaunchingInfo(GatewayServer.defaultLaunchingInfo(200, "In service")
                    .put("tcgbStability", new JSONObject().put("appKey", "gamebase-report-key").put("useFlag", true)));
            initializeOk();
            final JSONObject log = collector.awaitLog("logType", "GBInit", 10000);
            assertEquals("gamebase-report-key", log.getString("projectName"));
            assertEquals("Init succeeded", log.getString("body"));
        } finally {
            LoggerUrlOverride.setOverrideUrl(previous);
            collector.stop();
        }
    }

    @Test
    public void utilShowsToastAlertsAndChecksPermissions() throws Exception {
        Gamebase.Util.showToast(activity, "Saved", android.widget.Toast.LENGTH_SHORT);
        Gamebase.Util.showAlert(activity, "Title", "Message");
        // Idling lets the posted toast and alert show before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        final List<String> permissions = Arrays.asList(android.Manifest.permission.CAMERA);
        // CAMERA is not granted by default, so the check fails.
        assertFalse(Gamebase.Util.checkPermissions(activity, permissions));

        final BlockingQueue<PermissionsUtil.RequestResultType> answers = new LinkedBlockingQueue<>();
        // The request starts GetPermissionsActivity through the application. The test builds that
        // activity from the started intent and hands it a denial under request code 10. The
        // callback gets FAIL and the activity finishes.
        Gamebase.Util.requestPermissions(activity, permissions, (resultType, exception) -> answers.add(resultType));
        final Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
        final Activity permissionsActivity = Robolectric.buildActivity(GetPermissionsActivity.class, request).setup().get();
        permissionsActivity.onRequestPermissionsResult(10, new String[]{android.Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(PermissionsUtil.RequestResultType.FAIL, answers.poll());
        assertTrue(permissionsActivity.isFinishing());

        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Once the permission is granted, the same check passes.
        assertTrue(Gamebase.Util.checkPermissions(activity, permissions));
    }
}
