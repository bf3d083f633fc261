/*
 * Checked error for settings failures, carrying a message and optionally the underlying cause.
 */
package com.cynovio.android.logger.api;

public class SettingsException extends Exception {
    public SettingsException(String message) {
        super(message);
    }

    public SettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
