/*
 * Static helpers that modules use to check arguments and the calling thread, plus a debug line
 * gated by a process-wide flag. Each check throws at once on a breach and otherwise returns its
 * argument, so it can wrap an assignment.
 */
package com.cynovio.android.util;

import android.os.Looper;

import androidx.annotation.Nullable;

import com.cynovio.android.SdkLog;

/**
 * Argument and thread checks shared by the modules, and their internal debug line.
 */
public final class InternalLog {
    private static final String TAG = "CynoVio";
    /**
     * volatile so that initialize on one thread is seen by d on any other; nothing here resets it.
     */
    private static volatile boolean initialized;

    /** Internal debug lines are printed only after a module has called this. */
    public static void initialize() {
        initialized = true;
    }

    public static void d(String message) {
        if (initialized) {
            SdkLog.debug(TAG, message);
        }
    }

    public static <T> T checkNotNull(@Nullable T value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    public static String checkNotNullOrEmpty(@Nullable String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /**
     * Same rule as checkNotNullOrEmpty: null fails as well as "".
     */
    public static String checkNotEmpty(@Nullable String value, String message) {
        return checkNotNullOrEmpty(value, message);
    }

    private static boolean isMainThread() {
        // Compares threads rather than loopers, so a worker thread that has its own Looper still
        // counts as not main.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void checkMainThread() {
        checkMainThread("This method should be called from the UI thread");
    }

    public static void checkMainThread(String message) {
        if (!isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkWorkerThread() {
        checkWorkerThread("This method should be called from the worker thread");
    }

    public static void checkWorkerThread(String message) {
        // Throws only on the main thread; every other thread passes, including one without a
        // looper.
        if (isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    private InternalLog() {
    }
}
