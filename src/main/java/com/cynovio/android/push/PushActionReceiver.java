/*
 * Handles a tap on a notification. It rebuilds the message from the intent extras, reports an
 * OPEN_APP action without user text, then starts the app's launch activity.
 */
package com.cynovio.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Gets the tap on a notification: tells the listener and opens the app.
 */
public class PushActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CynoVioPushMessage message = CynoVioPushMessage.fromBundle(intent.getExtras());
        CynoVioPush.onAction(new PushAction(PushAction.ActionType.OPEN_APP, message, null));

        // This is null when the package has no launcher activity; NEW_TASK is needed because a
        // receiver is not an Activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
