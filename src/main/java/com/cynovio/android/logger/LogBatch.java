package com.cynovio.android.logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs sent to the collector in one request.
 */
public class LogBatch extends ArrayList<LogData> {
    public LogBatch() {
    }

    public LogBatch(List<LogData> logs) {
        super(logs);
    }

    void setSendTime(long time) {
        for (LogData log : this) {
            log.put(FieldNames.SEND_TIME, time);
        }
    }
}
