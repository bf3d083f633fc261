package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The data of a push action event: what the user did with a notification, its message, and the
 * text the user replied with.
 */
public class PushAction extends ValueObject {
    public String actionType;
    public PushMessage message;
    public String userText;

    public static PushAction from(String json) {
        return fromJson(json, PushAction.class);
    }
}
