package com.cynovio.android.unity.logger;

import com.cynovio.android.unity.core.JsonUtils;

import org.json.JSONObject;

public class NameJsonConverter {

    /**
     * Produces {"name": b()}. logFilter2 must not be null.
     */
    public static JSONObject toJson(com.cynovio.android.logger.j.a logFilter2) {
        return JsonUtils.putStringSafe(new JSONObject(), "name", logFilter2.b());
    }

}
