/*
 * Each implementation decides, per level and priority, whether to print, and keeps its own message
 * prefix.
 */
package com.pridalio.android.gamebase.base.log;

/**
 * One output of Logger.
 */
public interface Loggable {
    boolean isLoggable(int level, int priority);

    String getMessagePrefix();

    void setMessagePrefix(String prefix);

    void println(int priority, String tag, String message, Throwable throwable);
}
