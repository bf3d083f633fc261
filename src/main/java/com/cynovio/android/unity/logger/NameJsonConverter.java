package com.cynovio.android.unity.logger;

import com.cynovio.android.logger.filter.LogFilter2;
import com.cynovio.android.unity.core.JsonUtils;

import org.json.JSONObject;

public class NameJsonConverter {

    /**
     * Produces {"name": getName()}. logFilter2 must not be null.
     */
    public static JSONObject toJson(LogFilter2 logFilter2) {
        return JsonUtils.putStringSafe(new JSONObject(), "name", logFilter2.getName());
    }

}
