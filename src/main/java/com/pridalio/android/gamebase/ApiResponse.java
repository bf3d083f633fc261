/*
 * Parses one gateway frame once, in the constructor, and answers every later question from the
 * objects it kept. Header getters serve replies and push getters serve server pushes. Each getter
 * falls back to a default when its object or key is missing. A frame without a header gets an
 * empty one, so header reads never meet null. serverPush stays null for replies, and every push
 * getter checks for that.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One text frame from the gateway. A reply to a request:
 * {"header":{"transactionId":"..","isSuccessful":true,"resultCode":0,"resultMessage":".."},"payload":"<JSON text>"}
 * A server push: {"serverPush":{"name":"..","handlerType":"..","data":"..","featureId":"..",
 * "reportType":false,"reportInCP":false,"enableAck":false,"saveReport":false,"membersList":[..],"appToken":".."}}
 */
public class ApiResponse {
    private final String body;
    private final JSONObject header;
    private final JSONObject serverPush;
    private final String payload;

    /**
     * Throws JSONException only when the text is not a JSON object; missing parts do not fail
     * here.
     */
    public ApiResponse(String json) throws JSONException {
        final JSONObject frame = new JSONObject(json);
        body = json;
        // optJSONObject is null both for a missing key and for a header that is not an object,
        // e.g. a string.
        header = frame.optJSONObject("header") != null ? frame.optJSONObject("header") : new JSONObject();
        serverPush = frame.optJSONObject("serverPush");
        // The payload is kept as text, whatever its JSON type; a frame without one gives null
        // rather than "".
        payload = frame.has("payload") ? frame.optString("payload") : null;
    }

    public String getBody() {
        return body;
    }

    public boolean isServerPush() {
        return serverPush != null;
    }

    public String getTransactionId() {
        // null rather than "" when the header lacks the key, so callers can tell an absent id from
        // an empty one.
        return header.has("transactionId") ? header.optString("transactionId") : null;
    }

    public boolean isSuccess() {
        // Defaults to false, so a push frame or a header without the flag reads as a failure.
        return header.optBoolean("isSuccessful", false);
    }

    public int resultCode() {
        // -1 when the code is missing or unreadable as a number, e.g. on a push frame, whose
        // description then reads "resultCode: -1, resultMessage: ".
        return header.optInt("resultCode", -1);
    }

    public String getResultMessage() {
        return header.optString("resultMessage", "");
    }

    public String description() {
        return "resultCode: " + resultCode() + ", resultMessage: " + getResultMessage();
    }

    /**
     * A failed token login: whether the stored token is spent and must be dropped.
     */
    public boolean shouldRetry() {
        return header.optBoolean("shouldRetry", false);
    }

    /**
     * A failed token login: whether the last logged-in provider is to be forgotten too.
     */
    public boolean shouldNotifyFailure() {
        return header.optBoolean("shouldNotifyFailure", false);
    }

    public String getResponseBody() {
        return payload;
    }

    public GamebaseException toGamebaseException(String domain, String apiName) {
        // GamebaseError maps the server code to a client error code, and the raw server code is
        // also kept in the "serverResultCode" extra; a failed "login" reply with code 3 gives
        // "login failed (resultCode: 3, resultMessage: ...)".
        final GamebaseException exception = GamebaseError.newErrorWithAppendMessage(domain,
                GamebaseError.newClientErrorCode(resultCode(), apiName), apiName + " failed (" + description() + ")");
        exception.putExtra("serverResultCode", String.valueOf(resultCode()));
        return exception;
    }

    public String getName() {
        return pushValue("name");
    }

    public String getHandlerType() {
        return pushValue("handlerType");
    }

    public String getData() {
        return pushValue("data");
    }

    public String getFeatureId() {
        return pushValue("featureId");
    }

    public String getAppToken() {
        return pushValue("appToken");
    }

    public boolean isReportType() {
        // False both when the frame is not a push and when the flag is missing.
        return serverPush != null && serverPush.optBoolean("reportType");
    }

    public boolean isReportInCP() {
        return serverPush != null && serverPush.optBoolean("reportInCP");
    }

    public boolean isEnableAck() {
        return serverPush != null && serverPush.optBoolean("enableAck");
    }

    public boolean isSaveReport() {
        return serverPush != null && serverPush.optBoolean("saveReport");
    }

    public List<String> getMembersList() {
        final List<String> members = new ArrayList<>();
        final JSONArray array = serverPush == null ? null : serverPush.optJSONArray("membersList");
        // The null test sits in the loop condition, so a missing push or array yields an empty
        // list, never null.
        for (int i = 0; array != null && i < array.length(); i++) {
            members.add(array.optString(i));
        }
        return members;
    }

    private String pushValue(String key) {
        // A missing key gives null, unlike the header getters, which fall back to "" or a default;
        // a present value that is not a string comes back as its text.
        return serverPush == null || !serverPush.has(key) ? null : serverPush.optString(key);
    }

    @Override
    public String toString() {
        // The text exactly as received, not serialized again.
        return body;
    }
}
