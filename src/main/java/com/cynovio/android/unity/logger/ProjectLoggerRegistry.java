package com.cynovio.android.unity.logger;

import android.content.Context;

import com.cynovio.android.logger.e;
import com.cynovio.android.logger.f;
import com.cynovio.android.unity.core.UnityLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map from project key to logger, created lazily through the holder class. Access to
 * the HashMap is unsynchronized.
 */
public class ProjectLoggerRegistry {
    private static final String LOG_TAG = "a";

    private final Map<String, com.cynovio.android.logger.d> loggersByProjectKey;

    public static ProjectLoggerRegistry getInstance() {
        return ProjectLoggerRegistry.InstanceHolder.INSTANCE;
    }

    private ProjectLoggerRegistry() {
        loggersByProjectKey = new HashMap<>();
    }

    public boolean addProject(Context context, String projectKey, com.cynovio.android.logger.s.c loggerSettings, com.cynovio.android.d serviceZone) {
        // A key is added at most once. A second add returns false and keeps the first logger.
        if (loggersByProjectKey.containsKey(projectKey)) {
            UnityLog.e(LOG_TAG, "there are already projectKey(" + projectKey + ")");
            return false;
        }

        // Reuse a logger that already exists for this project key
        if (f.a().c(projectKey)) {
            // Returns true without using the settings or zone passed in, since those only matter
            // when a new logger is built.
            com.cynovio.android.logger.d logger = f.a().b(projectKey);
            loggersByProjectKey.put(projectKey, logger);
            return true;
        }

        e.a builder = new e.a();
        builder.b(projectKey);
        builder.c(serviceZone);
        builder.d(loggerSettings);

        e config = builder.a();
        // A null logger is still stored, so the key stays taken: a later add returns false and
        // getLogger returns null.
        com.cynovio.android.logger.d logger = f.a().d(context, config);
        loggersByProjectKey.put(projectKey, logger);

        return logger != null;
    }

    public com.cynovio.android.logger.d getLogger(String projectKey) {
        // Unknown keys give null, as do keys whose logger creation returned null.
        if (!loggersByProjectKey.containsKey(projectKey)) {
            return null;
        }
        return loggersByProjectKey.get(projectKey);
    }


    private static class InstanceHolder {
        static final ProjectLoggerRegistry INSTANCE = new ProjectLoggerRegistry();

        private InstanceHolder() {
        }
    }
}
