package com.cynovio.android.unity.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message to Unity: the reply to a request, or an event. As JSON (toString):
 * {"uri", "transactionId", "isSuccessful", "resultCode", "resultMessage", "payload": {values put}}.
 */
public class NativeMessage {

    private final JSONObject json;

    private NativeMessage(JSONObject json) {
        this.json = json;
    }

    /**
     * A reply from the action, under its address template and its current transaction id.
     */
    public static Builder newBuilder(UnityAction action) {
        return new Builder(action.getUri().toString(), action.getTransactionId());
    }

    /**
     * A reply to the request, under the address it was sent to.
     */
    public static Builder newBuilder(CynoVioUnityRequest request) {
        return new Builder(request.getUri(), request.getTransactionId());
    }

    public static Builder newBuilder(String uri, String transactionId) {
        return new Builder(uri, transactionId);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static class Builder {
        private final String uri;
        private final String transactionId;
        private boolean success = true;
        private int resultCode = CommonPluginResultCode.SUCCESS.getCode();
        private String resultMessage = "success";
        private final JSONObject payload = new JSONObject();

        private Builder(String uri, String transactionId) {
            this.uri = uri;
            this.transactionId = transactionId;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setResultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setResultMessage(String resultMessage) {
            this.resultMessage = resultMessage;
            return this;
        }

        /**
         * A null value leaves the key out.
         */
        public Builder put(String key, Object value) {
            try {
                payload.put(key, value);
            } catch (JSONException e) {
                UnityLog.e("NativeMessage", e.getMessage(), e);
            }
            return this;
        }

        public NativeMessage build() {
            JSONObject json = new JSONObject();
            try {
                json.put("uri", uri);
                json.put("transactionId", transactionId);
                json.put("isSuccessful", success);
                json.put("resultCode", resultCode);
                json.put("resultMessage", resultMessage);
                json.put("payload", payload);
            } catch (JSONException e) {
                UnityLog.e("NativeMessage", e.getMessage(), e);
            }
            return new NativeMessage(json);
        }
    }
}
