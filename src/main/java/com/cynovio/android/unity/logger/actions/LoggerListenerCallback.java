/*
 * Sends logger listener events back to Unity. Each of the four event callbacks wraps the log
 * record in a native message addressed to logger/listener/<event> and passes it to the Unity
 * method named for that event. The method names come from a ListenerMethodNames parsed from the
 * registration payload. The transaction id comes from the action that created the callback, so
 * every event reports under that action's transaction.
 */
package com.cynovio.android.unity.logger.actions;

import com.cynovio.android.logger.LogEvent;
import com.cynovio.android.logger.LoggerListener;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnitySendMessageCallback;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.logger.LogRecordJsonConverter;
import com.cynovio.android.unity.logger.NameJsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

final class LoggerListenerCallback implements LoggerListener {
    /**
     * Holds a reference to the registering action. Its transaction id is read when each event
     * message is built, not copied at construction.
     */
    private UnityAction unityAction;
    private ListenerMethodNames methodNames;

    LoggerListenerCallback(UnityAction unityAction, ListenerMethodNames methodNames) {
        this.unityAction = unityAction;
        this.methodNames = methodNames;
    }

    /**
     * Builds the part shared by every event message: the route string for the event type, so
     * "error" gives logger/listener/error, plus the action's transaction id and the record as JSON
     * under "log". Callers add event-specific fields before calling build().
     */
    private NativeMessage.Builder buildMessage(LogEvent record, String eventType) {
        NativeMessage.Builder message = NativeMessage.newBuilder(
                CynoVioUnityUri.of("logger", "listener", eventType).toString(),
                unityAction.getTransactionId());

        message.put("log", LogRecordJsonConverter.toJson(record));
        return message;
    }

    // Called when sending a log failed.
    @Override
    public void onError(LogEvent record, Exception ex) {
        NativeMessage.Builder message = buildMessage(record, "error");
        // The exception's message is added under errorMessage alongside the failed record.
        message.put("errorMessage", ex.getMessage());
        new UnitySendMessageCallback(methodNames.getError()).onCallback(message.build().toString());
    }

    // Called when a log was filtered out.
    @Override
    public void onFiltered(LogEvent record, LogFilter filter) {
        NativeMessage.Builder message = buildMessage(record, "filter");
        // The filter that rejected the record is added under "filter" in its name-JSON form.
        message.put("filter", NameJsonConverter.toJson(filter));
        new UnitySendMessageCallback(methodNames.getFilter()).onCallback(message.build().toString());
    }

    // Called when a log was sent.
    @Override
    public void onReceived(LogEvent record) {
        NativeMessage.Builder message = buildMessage(record, "success");
        new UnitySendMessageCallback(methodNames.getSuccess()).onCallback(message.build().toString());
    }

    // Called when a log was saved.
    @Override
    public void onDispatched(LogEvent record) {
        NativeMessage.Builder message = buildMessage(record, "save");
        new UnitySendMessageCallback(methodNames.getSave()).onCallback(message.build().toString());
    }

    static final class ListenerMethodNames {
        private String successMethod;
        private String filterMethod;
        private String errorMethod;
        private String saveMethod;

        /**
         * Uses getString, which throws JSONException if any of success, filter, save or error is
         * missing, so a partial set of names never reaches a callback.
         */
        ListenerMethodNames(JSONObject payload) throws JSONException {
            successMethod = payload.getString("success");
            filterMethod = payload.getString("filter");
            saveMethod = payload.getString("save");
            errorMethod = payload.getString("error");
        }

        String getSuccess() {
            return successMethod;
        }

        String getFilter() {
            return filterMethod;
        }

        String getError() {
            return errorMethod;
        }

        String getSave() {
            return saveMethod;
        }
    }
}
