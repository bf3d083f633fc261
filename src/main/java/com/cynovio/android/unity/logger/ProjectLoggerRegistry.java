/*
 * Keeps one Logger per project key for the process, reachable through a lazily created singleton.
 * addProject fills the map, either with a logger LoggerFactory already has for that key or with
 * one created from the given settings and zone. getLogger reads it back and gives null for unknown
 * keys.
 */
package com.cynovio.android.unity.logger;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.logger.LoggerConfiguration;
import com.cynovio.android.logger.LoggerFactory;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.unity.core.UnityLog;

import java.util.HashMap;
import java.util.Map;

public class ProjectLoggerRegistry {
    private static final String LOG_TAG = "a";

    /**
     * Held only by the single instance; no shown code removes entries.
     */
    private final Map<String, Logger> loggersByProjectKey;

    public static ProjectLoggerRegistry getInstance() {
        return ProjectLoggerRegistry.InstanceHolder.INSTANCE;
    }

    private ProjectLoggerRegistry() {
        loggersByProjectKey = new HashMap<>();
    }

    public boolean addProject(Context context, String projectKey, LoggerSettings loggerSettings, ServiceZone serviceZone) {
        // The first registration for a key wins; a repeat returns false and keeps the earlier
        // logger and its settings.
        if (loggersByProjectKey.containsKey(projectKey)) {
            UnityLog.e(LOG_TAG, "there are already projectKey(" + projectKey + ")");
            return false;
        }

        // Reuse a logger that already exists for this project key
        if (LoggerFactory.getInstance().hasLogger(projectKey)) {
            // In this branch the passed settings and service zone are not applied.
            Logger logger = LoggerFactory.getInstance().getLogger(projectKey);
            loggersByProjectKey.put(projectKey, logger);
            return true;
        }

        LoggerConfiguration.Builder builder = new LoggerConfiguration.Builder();
        builder.setAppKey(projectKey);
        builder.setServiceZone(serviceZone);
        builder.setSettingsLoader(loggerSettings);

        LoggerConfiguration config = builder.build();
        Logger logger = LoggerFactory.getInstance().create(context, config);
        loggersByProjectKey.put(projectKey, logger);

        return logger != null;
    }

    public Logger getLogger(String projectKey) {
        if (!loggersByProjectKey.containsKey(projectKey)) {
            return null;
        }
        return loggersByProjectKey.get(projectKey);
    }


    /**
     * Initialization-on-demand holder: INSTANCE is built when getInstance first loads this class,
     * and JVM class initialization ensures it is built once.
     */
    private static class InstanceHolder {
        static final ProjectLoggerRegistry INSTANCE = new ProjectLoggerRegistry();

        private InstanceHolder() {
        }
    }
}
