package com.cynovio.android.crash;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds exception and crash logs.
 */
public final class ThrowableLog {

    public static class Builder {
        private final LogData data = new LogData();
        private Map<String, Object> extras;

        /** Without a type the log is "HANDLED", a caught exception. */
        public Builder setType(String type) {
            data.setLogType(type);
            return this;
        }

        public Builder setLevel(LogLevel level) {
            data.setLogLevel(level);
            return this;
        }

        public Builder setMessage(String message) {
            data.setLogMessage(message);
            return this;
        }

        /** The report (Base64 of the serialized exception, or a dump). */
        public Builder setBody(String body) {
            data.put("dmpData", body);
            return this;
        }

        /** How the report is read back, e.g. "breakpad" for native dumps. */
        public Builder setSymMethod(String symMethod) {
            data.put("SymMethod", symMethod);
            return this;
        }

        /** What kind of report the body holds, e.g. "unity-cs" for a Unity C# exception. */
        public Builder setCrashStyle(String crashStyle) {
            data.put("CrashStyle", crashStyle);
            return this;
        }

        public Builder setUserId(String userId) {
            if (userId != null) {
                data.put("UserID", userId);
            }
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            data.setTransactionId(transactionId);
            return this;
        }

        public Builder setExtras(Map<String, ?> extras) {
            this.extras = extras == null ? null : new HashMap<String, Object>(extras);
            return this;
        }

        /** A log without a level is an ERROR. */
        public ThrowableLogEvent build() {
            LogData log = new LogData(data);
            if (log.getLogType() == null) {
                log.setLogType("HANDLED");
            }
            if (log.getLogLevel() == null) {
                log.setLogLevel(LogLevel.ERROR);
            }
            return new ThrowableLogEvent(log, extras);
        }
    }

    private ThrowableLog() {
    }
}
