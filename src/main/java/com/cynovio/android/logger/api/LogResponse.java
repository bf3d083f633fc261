/*
 * Parses the JSON reply of the logging endpoint. The header supplies the success flag, result code
 * and message. Only when the flag is true is body.data.resultList read into LoggingResult entries,
 * each with its own code, message and extras map. The parsed JSONObject is kept so that toString
 * can print the reply.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.cynovio.android.util.JsonConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogResponse {
    private final boolean successful;
    private final int resultCode;
    private final String resultMessage;
    /**
     * Stays null when the header reports failure, so getResultList then returns null rather than
     * an empty list.
     */
    private List<LoggingResult> resultList;
    private final JSONObject json;


    LogResponse(@NonNull String jsonString) throws JSONException {
        json = new JSONObject(jsonString);

        // A missing header field or a wrong type throws JSONException out of the constructor,
        // which DefaultLoggingClient turns into code 9.
        final JSONObject header = json.getJSONObject("header");
        successful = header.getBoolean("isSuccessful");
        resultCode = header.getInt("resultCode");
        resultMessage = header.getString("resultMessage");

        if (successful) {
            resultList = parseResultList(json);
        }
    }

    @NonNull
    private static List<LoggingResult> parseResultList(@NonNull JSONObject json) throws JSONException {
        // A missing body, data or resultList level throws JSONException; an empty array gives an
        // empty list.
        final JSONArray resultArray = json.getJSONObject("body").getJSONObject("data")
                .getJSONArray("resultList");

        final List<LoggingResult> results = new ArrayList<>();

        for (int i = 0; i < resultArray.length(); i++) {
            final JSONObject result = resultArray.getJSONObject(i);

            final int resultCode = result.getInt("resultCode");
            final String resultMessage = result.getString("resultMessage");

            // Extras come from the whole entry object, not only from the fields left after the two
            // read above.
            final Map<String, Object> extras = new JsonConverter(result).toMap();
            final LoggingResult loggingResult = new LoggingResult(resultCode, resultMessage, extras);
            results.add(loggingResult);
        }

        return results;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Nullable
    public String getResultMessage() {
        return resultMessage;
    }

    @Nullable
    public List<LoggingResult> getResultList() {
        return resultList;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            // Uses an indent of 2; if that fails, the compact form is returned instead.
            return json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return json.toString();
        }
    }
}
