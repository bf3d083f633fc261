/*
 * Posts the toast to the main looper, so it may be called from any thread; the toast is created
 * and shown later on the main thread.
 */
package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast on the main thread.
 */
public final class SimpleToast {
    private SimpleToast() {
    }

    public static void showToast(Context context, String message, int length) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, length).show());
    }
}
