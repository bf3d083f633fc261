package com.cynovio.android.unity.logger;

import android.text.TextUtils;

public class LogTargetFactory {

    /**
     * Null, empty and unknown names give s.b. Only the exact "CONSOLE" gives s.a.
     */
    public static com.cynovio.android.logger.s.c createLogTarget(String logTarget) {
        if (TextUtils.isEmpty(logTarget)) {
            return new com.cynovio.android.logger.s.b();
        }

        switch (logTarget) {
            case "CONSOLE":
                return new com.cynovio.android.logger.s.a();
            case "DEFAULT":
            default:
                return new com.cynovio.android.logger.s.b();
        }
    }
}
