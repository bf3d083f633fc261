package com.cynovio.android.push.listener;

import androidx.annotation.Nullable;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * What the user did with a notification, and the message it showed.
 */
public class PushAction {
    public enum ActionType {
        OPEN_APP
    }

    private final ActionType actionType;
    private final CynoVioPushMessage message;
    @Nullable
    private final String userText;

    public PushAction(ActionType actionType, CynoVioPushMessage message, @Nullable String userText) {
        this.actionType = actionType;
        this.message = message;
        this.userText = userText;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public CynoVioPushMessage getMessage() {
        return message;
    }

    /** The text the user replied with, if any. */
    @Nullable
    public String getUserText() {
        return userText;
    }
}
