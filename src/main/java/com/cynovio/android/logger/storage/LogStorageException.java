/*
 * Checked exception for log storage failures that keeps the underlying cause.
 */
package com.cynovio.android.logger.storage;

public class LogStorageException extends Exception {
    public LogStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
