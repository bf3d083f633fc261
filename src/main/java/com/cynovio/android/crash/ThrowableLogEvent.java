package com.cynovio.android.crash;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogEvent;

import java.util.Map;

/**
 * A log that reports an exception or a crash, its report in the "dmpData" field.
 */
public class ThrowableLogEvent extends LogEvent {
    ThrowableLogEvent(LogData data, Map<String, Object> userFields) {
        super(data, userFields);
    }
}
