/*
 * Exercises the single process-wide StaticLogger against the shared local server: initialization,
 * every log level, exception reports, user fields, listener outcomes and uncaught-crash capture.
 * The logger can be started only once per process, so setUp starts it the first time and later
 * tests reuse it, with duplicate filtering on. Outcomes are keyed by transaction id and awaited by
 * polling, and server logs are found by a field value. Each test therefore uses messages or ids of
 * its own, since the duplicate filter drops a repeated message at the same level.
 */
package com.cynovio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.cynovio.android.Sdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.crash.ThrowableLog;
import com.cynovio.android.logger.api.LoggingException;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.server.LogCollectorServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** The app's static logger against the log collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StaticLoggerTest {
    private static final String APP_KEY = "static-app";
    private static final long WAIT = 10000;

    private LogCollectorServer server;
    /** Outcome of each log by transaction id: "received", "filtered:<name>", "saved", "error:<code>". */
    private final Map<String, String> outcomes = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = LoggerTestSupport.server();
        // The settings must be on the server before initialize fetches them, and a second
        // initialize throws, hence the guard.
        if (!StaticLogger.isInitialized()) {
            server.setSettings(APP_KEY, LoggerTestSupport.settings(true, null, null, true, null));
            Sdk.initialize(RuntimeEnvironment.getApplication());
            StaticLogger.initialize(StaticLoggerConfiguration.newBuilder().setAppKey(APP_KEY)
                    .setCrashReporterEnabled(true).setServiceZone(ServiceZone.REAL).build());
        }
        // Set in every test, replacing the previous listener so outcomes go to this instance's
        // map.
        StaticLogger.setLoggerListener(new LoggerListener() {
            @Override
            public void onReceived(LogEvent event) {
                outcomes.put(event.getTransactionId(), "received");
            }

            @Override
            public void onFiltered(LogEvent event, LogFilter filter) {
                outcomes.put(event.getTransactionId(), "filtered:" + filter.getName());
            }

            @Override
            public void onError(LogEvent event, Exception exception) {
                outcomes.put(event.getTransactionId(), "error:" + ((LoggingException) exception).getCode());
            }

            @Override
            public void onDispatched(LogEvent event) {
                // onDispatched is recorded as saved, because it is the callback that reports a log
                // kept for a later resend.
                outcomes.put(event.getTransactionId(), "saved");
            }
        });
    }

    /**
     * Polls every 20 ms until the id has an outcome or WAIT runs out, and returns null on timeout.
     */
    private String awaitOutcome(String transactionId) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        while (!outcomes.containsKey(transactionId) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return outcomes.get(transactionId);
    }

    private static LogEvent event(LogLevel level, String message, Map<String, ?> fields) {
        return LogEvent.newBuilder().setLogLevel(level).setMessage(message).setUserFields(fields).build();
    }

    @Test
    public void initializeFetchesSettingsOnceAndRefusesASecondStart() throws Exception {
        assertTrue(StaticLogger.isInitialized());
        long end = System.currentTimeMillis() + WAIT;
        // The settings request may arrive after initialize returns, so the test waits for the
        // server to have seen it.
        while (!server.getSettingsRequests().contains(APP_KEY) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(server.getSettingsRequests().contains(APP_KEY));
        // A second start throws IllegalStateException even with a different configuration.
        assertThrows(IllegalStateException.class, () -> StaticLogger.initialize(StaticLoggerConfiguration.newBuilder()
                .setAppKey(APP_KEY).setCrashReporterEnabled(false).setServiceZone(ServiceZone.REAL).build()));
        // An empty app key is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> StaticLogger.initialize(StaticLoggerConfiguration.newBuilder().setAppKey("").build()));
    }

    @Test
    public void logsOfEveryLevelReachTheCollectorWithUserFieldsAndComeBackByTransactionId() throws Exception {
        // Each level is sent and then awaited by its own transaction id before the next one goes
        // out.
        for (LogLevel level : new LogLevel[]{LogLevel.DEBUG, LogLevel.INFO, LogLevel.WARN, LogLevel.ERROR, LogLevel.FATAL}) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("stage name", "level-" + level);
            // body is where the message is sent, so a user field with that name clashes with it.
            fields.put("body", "clash");
            LogEvent event = event(level, "each level " + level, fields);
            StaticLogger.log(event);

            JSONObject log = server.awaitLog("transactionID", event.getTransactionId(), WAIT);
            assertNotNull(level.name(), log);
            assertEquals(level.name(), log.getString("logLevel"));
            assertEquals("NORMAL", log.getString("logType"));
            assertEquals("each level " + level, log.getString("body"));
            // A space in a field name becomes an underscore. The clashing user field is kept as
            // reserved_body while body holds the message.
            assertEquals("level-" + level, log.getString("stage_name"));
            assertEquals("clash", log.getString("reserved_body"));
            assertEquals(APP_KEY, log.getString("projectName"));
            // Device, launch and SDK fields are added by the logger without the caller setting
            // them.
            assertTrue(log.has("DeviceID") && log.has("launchedID") && log.has("SdkVersion"));
            assertEquals("received", awaitOutcome(event.getTransactionId()));
        }
    }

    @Test
    public void caughtExceptionsAndPrebuiltExceptionEventsAreSent() throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("where", "arena");
        fields.put("SymMethod", "mine");
        // report sends a caught exception with extra fields as a HANDLED log.
        StaticLogger.report("boss fight failed", new IllegalStateException("no boss"), fields);
        JSONObject handled = server.awaitLog("body", "boss fight failed", WAIT);
        assertNotNull(handled);
        assertEquals("HANDLED", handled.getString("logType"));
        assertEquals("arena", handled.getString("where"));
        // A name reserved for exception logs is renamed there.
        assertEquals("mine", handled.getString("reserved_SymMethod"));
        // dmpData holds the exception report in Base64 with no line wraps. Decoded, it includes
        // the exception's class and message.
        String report = new String(Base64.decode(handled.getString("dmpData"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("java.lang.IllegalStateException: no boss"));

        ThrowableLog.Builder builder = new ThrowableLog.Builder();
        builder.setType("CRASH_FROM_UNITY");
        builder.setLevel(LogLevel.FATAL);
        builder.setMessage("NullReferenceException");
        builder.setBody("c3RhY2s=");
        builder.setTransactionId("unity-tx-1");
        builder.setExtras(Collections.singletonMap("scene", "menu"));
        // A prebuilt exception log keeps its own type and transaction id. Its body goes out
        // unchanged as dmpData, its extras become fields, and network fields are added.
        StaticLogger.logException(builder.build());
        JSONObject unity = server.awaitLog("transactionID", "unity-tx-1", WAIT);
        assertNotNull(unity);
        assertEquals("CRASH_FROM_UNITY", unity.getString("logType"));
        assertEquals("c3RhY2s=", unity.getString("dmpData"));
        assertEquals("menu", unity.getString("scene"));
        assertTrue(unity.has("NetworkType"));
    }

    @Test
    public void aUserFieldIsCarriedByEveryLaterLog() throws Exception {
        // Set once, the field is added to each later log.
        StaticLogger.setUserField("guild", "north");
        LogEvent first = event(LogLevel.INFO, "after user field 1", null);
        LogEvent second = event(LogLevel.WARN, "after user field 2", null);
        StaticLogger.log(first);
        StaticLogger.log(second);
        assertEquals("north", server.awaitLog("transactionID", first.getTransactionId(), WAIT).getString("guild"));
        assertEquals("north", server.awaitLog("transactionID", second.getTransactionId(), WAIT).getString("guild"));
    }

    @Test
    public void theListenerHearsFilteredSavedAndErrorOutcomes() throws Exception {
        LogEvent original = event(LogLevel.INFO, "said twice", null);
        LogEvent repeat = event(LogLevel.INFO, "said twice", null);
        // The original must be received before the repeat is sent; otherwise it would be undecided
        // which of the two counts as the duplicate.
        StaticLogger.log(original);
        assertEquals("received", awaitOutcome(original.getTransactionId()));
        StaticLogger.log(repeat);
        assertEquals("filtered:DuplicateLogFilter", awaitOutcome(repeat.getTransactionId()));

        // A value JSON cannot hold fails the request itself (code 9): reported, not kept.
        LogEvent broken = event(LogLevel.INFO, "not a number", Collections.singletonMap("ratio", Double.NaN));
        StaticLogger.log(broken);
        assertEquals("error:9", awaitOutcome(broken.getTransactionId()));

        // The collector fails (code 1): the log is saved, and sent again after the next log gets
        // through.
        server.setFailWithStatus(503);
        LogEvent offline = event(LogLevel.ERROR, "while the collector is down", null);
        StaticLogger.log(offline);
        assertEquals("saved", awaitOutcome(offline.getTransactionId()));
        server.setFailWithStatus(0);
        // Without this, awaitOutcome would return the earlier saved entry at once instead of
        // waiting for received.
        outcomes.clear();
        // A new successful log triggers sending the saved one; no connectivity broadcast is used
        // here.
        StaticLogger.log(event(LogLevel.INFO, "the collector is back", null));
        assertNotNull(server.awaitLog("transactionID", offline.getTransactionId(), WAIT));
        assertEquals("received", awaitOutcome(offline.getTransactionId()));
    }

    @Test
    public void anUncaughtExceptionIsLoggedAsACrashWithTheCrashListenersFields() throws Exception {
        // The interceptor's map is merged into the crash log, and the crash is then found on the
        // server by that field.
        StaticLogger.addCrashInterceptor(() -> Collections.singletonMap("lastScene", "dungeon"));
        // Throwing out of a plain thread's run leaves the exception uncaught, so it reaches the
        // handler installed when the crash reporter was enabled in setUp.
        Thread game = new Thread(() -> {
            throw new ArithmeticException("divide by zero in game loop");
        });
        game.start();
        // Waits at most ten seconds for the thread to finish.
        game.join(TimeUnit.SECONDS.toMillis(10));

        JSONObject crash = server.awaitLog("lastScene", "dungeon", WAIT);
        assertNotNull(crash);
        assertEquals("FATAL", crash.getString("logLevel"));
        assertEquals("dungeon", crash.getString("lastScene"));
        String report = new String(Base64.decode(crash.getString("dmpData"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("divide by zero in game loop"));
    }
}
