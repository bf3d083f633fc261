/*
 * Makes plain-text log events: the builder keeps only a message and builds a log of type NORMAL at
 * INFO level with no user fields.
 */
package com.cynovio.android.crash.message;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogEvent;
import com.cynovio.android.logger.LogLevel;

/**
 * A plain text log from a message source.
 */
public class MessageEvent extends LogEvent {
    MessageEvent(LogData data) {
        super(data, null);
    }

    public static class Builder {
        private String message;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Type and level are fixed here; the message is passed as it stands, including null when
         * setMessage was never called.
         */
        public MessageEvent build() {
            LogData data = new LogData();
            data.setLogType("NORMAL");
            data.setLogLevel(LogLevel.INFO);
            data.setLogMessage(message);
            return new MessageEvent(data);
        }
    }
}
