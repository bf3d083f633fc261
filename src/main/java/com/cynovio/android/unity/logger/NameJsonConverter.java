package com.cynovio.android.unity.logger;

import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.unity.core.JsonUtils;

import org.json.JSONObject;

public class NameJsonConverter {

    /**
     * Produces {"name": getName()}. logFilter must not be null.
     */
    public static JSONObject toJson(LogFilter logFilter) {
        return JsonUtils.putStringSafe(new JSONObject(), "name", logFilter.getName());
    }

}
