package com.cynovio.android.logger;

import java.util.HashMap;
import java.util.Map;

/**
 * One log as the collector receives it: a map of its JSON keys, with typed access to the keys the
 * SDK itself uses.
 */
public class LogData extends HashMap<String, Object> {
    public LogData() {
    }

    public LogData(Map<String, Object> data) {
        super(data);
    }

    public String getLogType() {
        Object value = get(FieldNames.LOG_TYPE);
        return value == null ? null : value.toString();
    }

    public void setLogType(String type) {
        put(FieldNames.LOG_TYPE, type);
    }

    /** A level read back from storage is a name; it is turned back into the level. */
    public LogLevel getLogLevel() {
        Object value = get(FieldNames.LOG_LEVEL);
        if (value instanceof LogLevel) {
            return (LogLevel) value;
        }
        return value == null ? null : LogLevel.fromName(value.toString(), null);
    }

    public void setLogLevel(LogLevel level) {
        put(FieldNames.LOG_LEVEL, level);
    }

    public String getLogMessage() {
        Object value = get(FieldNames.BODY);
        return value == null ? null : value.toString();
    }

    public void setLogMessage(String message) {
        put(FieldNames.BODY, message);
    }

    public String getTransactionId() {
        Object value = get(FieldNames.TRANSACTION_ID);
        return value == null ? null : value.toString();
    }

    public void setTransactionId(String transactionId) {
        put(FieldNames.TRANSACTION_ID, transactionId);
    }

    /** Milliseconds since the epoch, 0 when unknown. */
    public long getCreateTime() {
        Object value = get(FieldNames.CREATE_TIME);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
