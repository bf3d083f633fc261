package com.cynovio.android.push;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the push messages that Firebase Cloud Messaging delivers to this app.
 */
public class CynoVioMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        CynoVioPush.onMessageReceived(this, CynoVioPushMessage.fromData(remoteMessage.getMessageId(), remoteMessage.getData()));
    }
}
