/*
 * Drives per-app-key loggers from LoggerFactory end to end against the shared local collector
 * server. Logs are sent, filtered by settings fetched from the server and cached, saved while the
 * server fails and resent later. It also covers the network-insights probe and native crash dumps.
 * The listener records each event's outcome by message in a concurrent map, and awaitOutcome polls
 * that map, so messages must be unique within a test. Each test sets the server's settings for its
 * app key before creating that key's logger.
 */
package com.cynovio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.settings.ConsoleSettings;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.logger.storage.LogStorage;
import com.cynovio.server.LogCollectorServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Per-project loggers made by LoggerFactory, against the log collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoggerFactoryTest {
    /**
     * Upper bound in milliseconds for every wait on the server or the listener, so a missing
     * result fails the test instead of hanging it.
     */
    private static final long WAIT = 10000;

    private LogCollectorServer server;
    private Context context;
    /**
     * Written by listener callbacks and read by the polling test thread, hence the concurrent map.
     */
    private final Map<String, String> outcomes = new ConcurrentHashMap<>();
    private final Logger.Listener listener = new Logger.Listener() {
        @Override
        public void onSuccess(Logger logger, LogEvent event) {
            outcomes.put(event.getMessage(), "sent");
        }

        @Override
        public void onError(Logger logger, LogEvent event, Exception exception) {
            outcomes.put(event.getMessage(), "error");
        }

        @Override
        public void onFiltered(Logger logger, LogEvent event, LogFilter filter) {
            outcomes.put(event.getMessage(), "filtered:" + filter.getName());
        }

        @Override
        public void onDropped(Logger logger, LogEvent event) {
            // Reports a log that could not be sent; the offline test reads this as saved for a
            // later resend.
            outcomes.put(event.getMessage(), "saved");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = LoggerTestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Makes a logger for the REAL zone with console settings and attaches the shared listener.
     * LoggerFactory keeps the logger under its app key, as the first test checks.
     */
    private Logger create(String appKey) {
        LoggerConfiguration.Builder builder = new LoggerConfiguration.Builder();
        builder.setAppKey(appKey);
        builder.setServiceZone(ServiceZone.REAL);
        builder.setSettingsLoader(new ConsoleSettings());
        Logger logger = LoggerFactory.getInstance().create(context, builder.build());
        logger.setEventListener(listener);
        return logger;
    }

    /**
     * Polls every 20 ms until the message has an outcome or WAIT runs out. On timeout it returns
     * null, which then fails the caller's assertEquals.
     */
    private String awaitOutcome(String message) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        while (!outcomes.containsKey(message) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return outcomes.get(message);
    }

    @Test
    public void aProjectLoggerIsKeptByKeyAndSendsCategoryLogsAndSubmittedEventsWithGlobalFields() throws Exception {
        Logger logger = create("project-a");
        assertTrue(LoggerFactory.getInstance().hasLogger("project-a"));
        assertSame(logger, LoggerFactory.getInstance().getLogger("project-a"));
        assertFalse(LoggerFactory.getInstance().hasLogger("project-unknown"));

        // A global field set once is added to both the category log and the submitted event below.
        logger.setGlobalField("world", "w1");
        logger.logWarn("QUEST", "quest failed", Collections.<String, Object>singletonMap("quest", "q1"));
        // An event built without a type is sent with type NORMAL.
        logger.submit(LogEvent.newBuilder().setLogLevel(LogLevel.INFO).setMessage("submitted").build());

        JSONObject quest = server.awaitLog("body", "quest failed", WAIT);
        assertEquals("QUEST", quest.getString("logType"));
        assertEquals("WARN", quest.getString("logLevel"));
        assertEquals("q1", quest.getString("quest"));
        assertEquals("w1", quest.getString("world"));
        // projectName carries the app key the logger was created with.
        assertEquals("project-a", quest.getString("projectName"));
        JSONObject submitted = server.awaitLog("body", "submitted", WAIT);
        assertEquals("NORMAL", submitted.getString("logType"));
        assertEquals("w1", submitted.getString("world"));
        assertEquals("sent", awaitOutcome("submitted"));
    }

    @Test
    public void serverSettingsDriveTheFiltersAndAreCachedPerAppKey() throws Exception {
        // Settings with a WARN level filter and BLOCKED in the type filter, with no duplicate
        // filter and no probe.
        server.setSettings("project-b", LoggerTestSupport.settings(true, "WARN", "BLOCKED", false, null));
        Logger logger = create("project-b");
        logger.logDebug("NORMAL", "too quiet", null);
        logger.logWarn("BLOCKED", "blocked type", null);
        logger.logWarn("NORMAL", "loud enough", null);

        // The DEBUG log fails the level filter. The BLOCKED one passes the level filter but fails
        // the type filter. Only the WARN NORMAL log gets through. The outcome string names the
        // filter that fired.
        assertEquals("filtered:LogLevelFilter", awaitOutcome("too quiet"));
        assertEquals("filtered:LogTypeFilter", awaitOutcome("blocked type"));
        assertEquals("sent", awaitOutcome("loud enough"));
        // The fetched settings are stored in shared preferences under the app key, as a JSON
        // object with flat keys of its own rather than the server's nested document.
        String cached = context.getSharedPreferences("com.pridalio.logger.LoggerSettings.Preferences", Context.MODE_PRIVATE)
                .getString("project-b", null);
        assertNotNull(cached);
        JSONObject cache = new JSONObject(cached);
        assertEquals("WARN", cache.getString("filterLogLevel"));
        assertEquals("BLOCKED", cache.getJSONArray("filterLogTypes").getString(0));
        assertTrue(cache.getBoolean("enabledLogLevelFilter"));
    }

    @Test
    public void networkInsightsProbesTheSettingsUrlsAndLogsEachResult() throws Exception {
        // The probe target answers 404 here, so the insight log comes out at ERROR.
        String probe = server.getBaseUrl() + "/probe/target";
        server.setSettings("project-ni", LoggerTestSupport.settings(true, null, null, false, probe));
        create("project-ni");

        // The log is found by its Url field. No log call makes it; creating the logger with
        // probing enabled is enough.
        JSONObject insight = server.awaitLog("Url", probe, WAIT);
        assertNotNull(insight);
        assertEquals("NETWORKINSIGHTS", insight.getString("logType"));
        assertEquals("ERROR", insight.getString("logLevel"));
        assertEquals(404, insight.getInt("Status"));
        // NIVersion matches the api-version in the settings document.
        assertEquals("1.2.0", insight.getString("NIVersion"));
        assertTrue(insight.has("Latency") && insight.has("DeviceModel") && insight.has("CountryCode"));
    }

    /**
     * Loads settings on a separate thread and joins it, so the returned object is fully loaded
     * when it is read.
     */
    private LoggerSettings loadOnWorker(String appKey) throws InterruptedException {
        ConsoleSettings settings = new ConsoleSettings();
        Thread worker = new Thread(() -> settings.loadSettings(context, LogType.DEFAULT, ServiceZone.REAL, appKey));
        worker.start();
        worker.join();
        return settings;
    }

    @Test
    public void settingsFallBackToTheCacheThenToTheDefaults() throws Exception {
        // commit, not apply, so the cache is written before the load reads it.
        context.getSharedPreferences("com.pridalio.logger.LoggerSettings.Preferences", Context.MODE_PRIVATE).edit()
                .putString("project-cached", "{\"enabledNormalLog\":false,\"filterLogLevel\":\"ERROR\",\"enabledLogLevelFilter\":true}")
                .commit();
        LoggerSettings cached = loadOnWorker("project-cached");
        // Only the cached JSON exists for this key, so the source is Preferences and its values
        // apply.
        assertEquals("Preferences", cached.getName());
        assertFalse(cached.isNormalLogEnabled());
        assertEquals(LogLevel.ERROR, cached.getLogLevel());

        // With no server settings and no cache for this key, the source is Default, with normal
        // logs on and no level filter.
        LoggerSettings defaults = loadOnWorker("project-nothing");
        assertEquals("Default", defaults.getName());
        assertTrue(defaults.isNormalLogEnabled());
        assertFalse(defaults.isLogLevelFilterEnabled());

        // A document without its required keys counts as a failed fetch.
        server.setSettings("project-partial", "{\"result\":{\"log\":{\"enable\":false}}}");
        // project-partial has no cached entry, so the failed fetch falls all the way through to
        // Default.
        assertEquals("Default", loadOnWorker("project-partial").getName());
    }

    @Test
    public void savedLogsAreSentWhenTheNetworkComesBackAndAtTheNextStart() throws Exception {
        // Every request to the server now fails with 503. The finally block resets this so later
        // tests see a working server even if this one fails.
        server.setFailWithStatus(503);
        try {
            Logger logger = create("project-offline");
            logger.logInfo("NORMAL", "kept while down", null);
            assertEquals("saved", awaitOutcome("kept while down"));
        } finally {
            server.setFailWithStatus(0);
        }
        // Cleared so the earlier saved entry cannot satisfy the wait for sent below.
        outcomes.clear();
        // The connectivity broadcast triggers the resend, and idling the main looper delivers it
        // within this test.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(server.awaitLog("body", "kept while down", WAIT));
        assertEquals("sent", awaitOutcome("kept while down"));

        LogData earlier = new LogData();
        earlier.setLogType("NORMAL");
        earlier.setLogLevel(LogLevel.INFO);
        earlier.setLogMessage("left from the last run");
        earlier.setTransactionId("earlier-run-1");
        // Stores a batch for an app key that has no logger yet. Creating that logger must pick the
        // batch up and send it, and it is found by its transaction id.
        LogStorage.getInstance().save(context, "project-restart", new LogBatch(Collections.singletonList(earlier)));
        create("project-restart");
        assertNotNull(server.awaitLog("transactionID", "earlier-run-1", WAIT));
    }

    @Test
    public void nativeCrashDumpsAreSentAsBreakpadCrashesWhenTheManifestFlagIsOn() throws Exception {
        // Robolectric's package info is edited in place so the manifest flag reads true for this
        // app.
        PackageInfo info = Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putBoolean("cynovio_crash_reporter_ndk_enabled", true);
        // A dump file is written into the dump directory before the service is constructed.
        File dumps = new File(context.getFilesDir(), "cynovio-ndk-dumps");
        dumps.mkdirs();
        File dump = new File(dumps, "1.dmp");
        try (FileOutputStream out = new FileOutputStream(dump)) {
            out.write("MDMP".getBytes("UTF-8"));
        }

        // The service is constructed directly, not through LoggerFactory, and the dump is sent
        // without any log call.
        new LoggerService(context, "project-ndk", ServiceZone.REAL, true);

        // A native dump arrives as a CRASH log with SymMethod breakpad and the expected dmpData.
        JSONObject crash = server.awaitLog("SymMethod", "breakpad", WAIT);
        assertNotNull(crash);
        assertEquals("CRASH", crash.getString("logType"));
        assertEquals("project-ndk", crash.getString("projectName"));
        assertEquals("TURNUA==", crash.getString("dmpData"));
        // The file is removed asynchronously, so the test waits up to WAIT for it to disappear.
        long end = System.currentTimeMillis() + WAIT;
        while (dump.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(dump.exists());
    }
}
