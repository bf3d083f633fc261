/*
 * Posts runnables to one Handler on the main looper, so any thread can queue work for the UI
 * thread; the work runs later, never inside the caller.
 */
package com.cynovio.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the UI thread.
 */
public final class MainThreadRunner {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    private MainThreadRunner() {
    }
}
