package com.pridalio.android.gamebase.toastlogger.data;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * The game's listener of what became of each log.
 */
public interface LoggerListener {
    void onSuccess(LogEntry logEntry);

    void onFilter(LogEntry logEntry, LogFilter logFilter);

    void onSave(LogEntry logEntry);

    void onError(LogEntry logEntry, GamebaseException exception);
}
