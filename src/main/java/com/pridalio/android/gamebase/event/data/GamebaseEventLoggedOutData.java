/*
 * from turns an event's JSON data text into the two public fields through ValueObject's fromJson.
 */
package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The data of a "loggedOut" event.
 */
public class GamebaseEventLoggedOutData extends ValueObject {
    public String message;
    public String extras;

    public static GamebaseEventLoggedOutData from(String json) {
        return fromJson(json, GamebaseEventLoggedOutData.class);
    }
}
