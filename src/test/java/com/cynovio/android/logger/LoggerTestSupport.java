/*
 * Starts one local collector server for the whole test run, points the SDK at it through the URL
 * override, and builds settings documents in the server's JSON format.
 */
package com.cynovio.android.logger;

import com.cynovio.android.logger.api.LoggerUrlOverride;
import com.cynovio.server.LogCollectorServer;

import java.io.IOException;

/** One log collector stand-in for all logger tests, which the SDK reaches through the override. */
final class LoggerTestSupport {
    /**
     * Static so every test class that calls server() shares one server, and the URL override is
     * set only once.
     */
    private static LogCollectorServer server;

    /**
     * Port 0 lets the system choose a free port. Synchronized so two first calls cannot start two
     * servers.
     */
    static synchronized LogCollectorServer server() throws IOException {
        if (server == null) {
            server = new LogCollectorServer(0).start();
            LoggerUrlOverride.setOverrideUrl(server.getBaseUrl());
        }
        return server;
    }

    /** A settings document: normal logs on or off, a level filter, type filter, duplicate filter. */
    static String settings(boolean normalLog, String filterLevel, String filteredType,
                           boolean duplicateFilter, String probeUrl) {
        // A null filterLevel turns the level filter off but still writes DEBUG as its level. A
        // null type or probe URL gives an empty array with enable false. For example,
        // settings(true, "WARN", "BLOCKED", false, null) turns on normal logs and the level and
        // type filters only.
        return "{\"result\":{\"api-version\":\"1.2.0\",\"log\":{\"enable\":" + normalLog + "},"
                + "\"session\":{\"enable\":true},\"crash\":{\"enable\":true},"
                + "\"networkinsights\":{\"enable\":" + (probeUrl != null) + ",\"urls\":["
                + (probeUrl != null ? "\"" + probeUrl + "\"" : "") + "]},"
                + "\"filter\":{\"logLevelFilter\":{\"enable\":" + (filterLevel != null) + ",\"logLevel\":\""
                + (filterLevel != null ? filterLevel : "DEBUG") + "\"},"
                + "\"logTypeFilter\":{\"enable\":" + (filteredType != null) + ",\"logType\":["
                + (filteredType != null ? "\"" + filteredType + "\"" : "") + "]},"
                + "\"logDuplicateFilter\":{\"enable\":" + duplicateFilter + ",\"expiredTime\":60}}}}";
    }

    private LoggerTestSupport() {
    }
}
