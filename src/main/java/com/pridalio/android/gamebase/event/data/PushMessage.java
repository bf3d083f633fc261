package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The data of a push message event: the message's id, title, body and its extras as JSON text.
 */
public class PushMessage extends ValueObject {
    public String id;
    public String title;
    public String body;
    public String extras;

    public static PushMessage from(String json) {
        return fromJson(json, PushMessage.class);
    }
}
