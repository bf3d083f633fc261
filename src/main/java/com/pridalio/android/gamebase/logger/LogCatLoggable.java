/*
 * isLoggable compares Android Log priorities, which rise from VERBOSE 2 to ERROR 6: with the level
 * at INFO 4, DEBUG 3 is dropped and WARN 5 passes.
 */
package com.pridalio.android.gamebase.logger;

import android.util.Log;

import com.pridalio.android.gamebase.base.log.Loggable;

/**
 * Logger's output to logcat: a message passes when its priority is at least the level.
 */
public class LogCatLoggable implements Loggable {
    /**
     * Kept only for the getter; println writes each message without it.
     */
    private String messagePrefix;

    @Override
    public boolean isLoggable(int level, int priority) {
        return priority >= level;
    }

    @Override
    public String getMessagePrefix() {
        return messagePrefix;
    }

    @Override
    public void setMessagePrefix(String prefix) {
        messagePrefix = prefix;
    }

    @Override
    public void println(int priority, String tag, String message, Throwable throwable) {
        // A null message prints as the text null.
        Log.println(priority, tag, throwable == null ? String.valueOf(message)
                : message + "\n" + Log.getStackTraceString(throwable));
    }
}
