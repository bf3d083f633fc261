/*
 * Turns a LogEvent into a JSONObject with its type, level, message, transaction id and creation
 * time. When the event's user field map is not null, it adds a nested userFields object built from
 * that map.
 */
package com.cynovio.android.unity.logger;

import com.cynovio.android.unity.core.JsonUtils;

import com.cynovio.android.logger.LogEvent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRecordJsonConverter {

    public static JSONObject toJson(LogEvent logRecord) {
        JSONObject object = new JSONObject();

        JsonUtils.putStringSafe(object, "type", logRecord.getType());

        // The level goes out as its toString() text.
        JsonUtils.putStringSafe(object, "level", logRecord.getLevel().toString());

        JsonUtils.putStringSafe(object, "message", logRecord.getMessage());

        JsonUtils.putStringSafe(object, "transactionId", logRecord.getTransactionId());

        JsonUtils.putLongSafe(object, "createTime", logRecord.getCreateTime());

        Map<String, Object> userFields = logRecord.getUserFields();
        // A null map leaves out the userFields key entirely; an empty map gives an empty object.
        if (null != userFields) {
            JSONObject userFieldsJson = new JSONObject();
            for (String key : userFields.keySet()) {
                // Entries with a null key or a null value are skipped rather than written as JSON
                // null.
                if (key == null) {
                    continue;
                }
                Object value = userFields.get(key);
                if (value == null) {
                    continue;
                }
                // A field that JSONObject.put rejects, such as a NaN or infinite number, is
                // dropped on its own, and the rest are kept.
                try {
                    userFieldsJson.put(key, value);
                } catch (JSONException ignored) {
                    // do nothing.
                }
            }

            JsonUtils.putJSONObjectSafe(object, "userFields", userFieldsJson);
        }

        return object;
    }

}
