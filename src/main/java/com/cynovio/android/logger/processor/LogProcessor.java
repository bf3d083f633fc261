package com.cynovio.android.logger.processor;

import com.cynovio.android.logger.LogData;

import java.util.Map;

/**
 * Adds fields to each log before it is filtered and sent.
 */
public interface LogProcessor {
    /** Returns the fields to add to the log (it gets a copy). */
    Map<String, Object> process(LogData logData);
}
