package com.cynovio.android.logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A log handed to a logger: its type, level, message, transaction id and creation time, plus the
 * user's fields. A new event gets a fresh transaction id; the collector answers each log by it.
 */
public class LogEvent {
    private final LogData data;
    private Map<String, Object> userFields;

    protected LogEvent(LogData data, Map<String, Object> userFields) {
        this.data = data;
        if (data.getTransactionId() == null) {
            data.setTransactionId(UUID.randomUUID().toString());
        }
        if (data.getCreateTime() == 0) {
            data.put(FieldNames.CREATE_TIME, System.currentTimeMillis());
        }
        this.userFields = userFields;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** A copy of the log's own keys, user fields excluded. */
    public LogData getData() {
        return new LogData(data);
    }

    public String getType() {
        return data.getLogType();
    }

    public LogLevel getLevel() {
        return data.getLogLevel();
    }

    public String getMessage() {
        return data.getLogMessage();
    }

    public String getTransactionId() {
        return data.getTransactionId();
    }

    public long getCreateTime() {
        return data.getCreateTime();
    }

    public Map<String, Object> getUserFields() {
        return userFields;
    }

    public void setUserFields(Map<String, ?> userFields) {
        this.userFields = userFields == null ? null : new HashMap<String, Object>(userFields);
    }

    @Override
    public String toString() {
        return data + " userFields=" + userFields;
    }

    public static class Builder {
        private final LogData data = new LogData();
        private Map<String, Object> userFields;

        /** A log without a type is a "NORMAL" log. */
        Builder() {
            data.setLogType("NORMAL");
        }

        public Builder setLogType(String type) {
            data.setLogType(type);
            return this;
        }

        public Builder setLogLevel(LogLevel level) {
            data.setLogLevel(level);
            return this;
        }

        public Builder setMessage(String message) {
            data.setLogMessage(message);
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            data.setTransactionId(transactionId);
            return this;
        }

        public Builder setUserFields(Map<String, ?> fields) {
            userFields = fields == null ? null : new HashMap<String, Object>(fields);
            return this;
        }

        public LogEvent build() {
            return new LogEvent(new LogData(data), userFields);
        }
    }
}
