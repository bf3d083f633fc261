package com.cynovio.android.push.listener;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Told of each received push message and each tap on a notification, on the UI thread.
 */
public interface PushListener {
    void onMessageReceived(CynoVioPushMessage message);

    void onAction(PushAction action);
}
