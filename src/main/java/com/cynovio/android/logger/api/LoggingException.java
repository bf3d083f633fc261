/*
 * Exception carrying a LoggingResult; its message is the result's message, and getCode reads the
 * result's code. DefaultLoggingClient uses code 1 for a non-2xx status, 2, 3 and 4 for connection,
 * transmission and response failures, and 9 for JSON errors.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LoggingException extends Exception {

    private static final long serialVersionUID = -2188994403873386696L;

    private final LoggingResult mResult;

    LoggingException(@NonNull LoggingResult result) {
        this(result, null);
    }

    LoggingException(@NonNull LoggingResult result, @Nullable Throwable cause) {
        super(result.getMessage(), cause);
        this.mResult = result;
    }

    public LoggingException(int code, @NonNull String message) {
        this(new LoggingResult(code, message));
    }

    LoggingException(int code, @NonNull String message, @Nullable Throwable cause) {
        this(new LoggingResult(code, message), cause);
    }

    public LoggingResult getResult() {
        return mResult;
    }

    public int getCode() {
        return mResult.getCode();
    }
}
