package com.pridalio.android.gamebase.base;

/**
 * A class that could not be loaded or created by name.
 */
public class ReflectionException extends Exception {
    public ReflectionException(String message) {
        super(message);
    }

    public ReflectionException(String message, Throwable cause) {
        super(message + (cause == null ? "" : cause.getMessage()), cause);
    }
}
