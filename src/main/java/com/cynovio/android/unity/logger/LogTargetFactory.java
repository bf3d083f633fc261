/*
 * Maps a target name from Unity to the logger settings object to use.
 */
package com.cynovio.android.unity.logger;

import android.text.TextUtils;

import com.cynovio.android.logger.settings.ConsoleSettings;
import com.cynovio.android.logger.settings.DefaultSettings;
import com.cynovio.android.logger.settings.LoggerSettings;

public class LogTargetFactory {

    /**
     * Null, empty and unknown names give DefaultSettings. Only the exact "CONSOLE" gives ConsoleSettings.
     */
    public static LoggerSettings createLogTarget(String logTarget) {
        // Needed before the switch, which would throw NullPointerException on a null string.
        if (TextUtils.isEmpty(logTarget)) {
            return new DefaultSettings();
        }

        switch (logTarget) {
            // Matching is case-sensitive, so "console" gets DefaultSettings.
            case "CONSOLE":
                return new ConsoleSettings();
            case "DEFAULT":
            default:
                return new DefaultSettings();
        }
    }
}
