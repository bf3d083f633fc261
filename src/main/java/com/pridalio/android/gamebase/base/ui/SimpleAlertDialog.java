/*
 * The shorter show overloads lead to the eight-argument one, filling in the system OK label and
 * leaving out the negative button. That one posts the build to the main looper, so callers on any
 * thread may use it. The dialog appears later, not before show returns.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows an alert dialog on the main thread, with one or two buttons.
 */
public final class SimpleAlertDialog {
    private SimpleAlertDialog() {
    }

    public static void show(Context context, String title, String message,
                            DialogInterface.OnClickListener listener, boolean cancelable) {
        // The label comes from android.R.string.ok, which the system localizes.
        show(context, title, message, context.getString(android.R.string.ok), listener, cancelable);
    }

    public static void show(Context context, String title, String message, String buttonLabel,
                            DialogInterface.OnClickListener listener, boolean cancelable) {
        show(context, title, message, buttonLabel, listener, null, null, cancelable);
    }

    public static void show(Context context, String title, String message,
                            String positiveLabel, DialogInterface.OnClickListener positiveListener,
                            String negativeLabel, DialogInterface.OnClickListener negativeListener,
                            boolean cancelable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // This is checked when the posted task runs, not when show was called. An activity
            // that began finishing in between gets no dialog, so a dialog is never attached to a
            // closing activity.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveLabel, positiveListener);
            // A null negative label, which the shorter overloads pass, gives a one-button dialog.
            if (negativeLabel != null) {
                builder.setNegativeButton(negativeLabel, negativeListener);
            }
            builder.show();
        });
    }
}
