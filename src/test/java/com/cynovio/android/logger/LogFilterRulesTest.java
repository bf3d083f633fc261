/*
 * Checks the four log filters one at a time on hand-built LogData, calling filter directly with no
 * logger or network involved. Each filter returns 1 when it drops a log and 0 when it lets the log
 * through. The duplicate filter keeps state between calls, so the order of its calls matters.
 */
package com.cynovio.android.logger;

import static org.junit.Assert.assertEquals;

import com.cynovio.android.logger.filter.CrashLogFilter;
import com.cynovio.android.logger.filter.DuplicateLogFilter;
import com.cynovio.android.logger.filter.LogLevelFilter;
import com.cynovio.android.logger.filter.LogTypeFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LogFilterRulesTest {
    /**
     * Builds a log with the given type, level and message. createTime is set as a raw field, and
     * the duplicate-window cases below vary it.
     */
    private static LogData log(String type, LogLevel level, String message, long createTime) {
        LogData data = new LogData();
        data.setLogType(type);
        data.setLogLevel(level);
        data.setLogMessage(message);
        data.put("createTime", createTime);
        return data;
    }

    @Test
    public void theLevelFilterDropsOnlyLevelsBelowItsThreshold() {
        LogLevelFilter filter = new LogLevelFilter(true);
        filter.setLevel(LogLevel.WARN);
        long now = System.currentTimeMillis();
        // With a WARN threshold, INFO is below it and dropped, while WARN and FATAL pass. A log
        // with no level passes, and a disabled filter passes even VERBOSE.
        assertEquals(1, filter.filter(log("NORMAL", LogLevel.INFO, "m", now)));
        assertEquals(0, filter.filter(log("NORMAL", LogLevel.WARN, "m", now)));
        assertEquals(0, filter.filter(log("NORMAL", LogLevel.FATAL, "m", now)));
        assertEquals(0, filter.filter(log("NORMAL", null, "m", now)));
        assertEquals(0, new LogLevelFilter(false).filter(log("NORMAL", LogLevel.VERBOSE, "m", now)));
        // A level read back from storage is a name.
        LogData stored = log("NORMAL", null, "m", now);
        // Here the level is a string under logLevel rather than an enum, and it is still
        // recognized: DEBUG is below WARN, so the log is dropped.
        stored.put("logLevel", "DEBUG");
        assertEquals(1, filter.filter(stored));
    }

    @Test
    public void theDuplicateFilterDropsRepeatsOnlyInsideItsWindow() {
        DuplicateLogFilter filter = new DuplicateLogFilter(true);
        filter.setExpireMillis(60000);
        long now = System.currentTimeMillis();
        // The first sighting passes and is remembered. The same level and message 1 ms later is
        // dropped, while a different level or a different message counts as a new log.
        assertEquals(0, filter.filter(log("NORMAL", LogLevel.INFO, "same", now)));
        assertEquals(1, filter.filter(log("NORMAL", LogLevel.INFO, "same", now + 1)));
        assertEquals(0, filter.filter(log("NORMAL", LogLevel.WARN, "same", now + 2)));
        assertEquals(0, filter.filter(log("NORMAL", LogLevel.INFO, "other", now + 3)));

        DuplicateLogFilter shortWindow = new DuplicateLogFilter(true);
        shortWindow.setExpireMillis(1000);
        // The two createTime values are 5000 ms apart, more than the 1000 ms window, so the second
        // log is not treated as a repeat.
        assertEquals(0, shortWindow.filter(log("NORMAL", LogLevel.INFO, "old", now - 5000)));
        assertEquals(0, shortWindow.filter(log("NORMAL", LogLevel.INFO, "old", now)));
    }

    @Test
    public void typeFiltersMatchWholeTypeNames() {
        LogTypeFilter filter = new LogTypeFilter(true);
        filter.setTypes(Collections.singletonList("QUEST"));
        long now = System.currentTimeMillis();
        // Types are compared whole: QUEST is dropped, but QUESTS, which only starts with it,
        // passes.
        assertEquals(1, filter.filter(log("QUEST", LogLevel.INFO, "m", now)));
        assertEquals(0, filter.filter(log("QUESTS", LogLevel.INFO, "m", now)));

        CrashLogFilter crashes = new CrashLogFilter(true);
        // The crash filter goes by type, not level. The three crash types are dropped, while a
        // NORMAL log at ERROR passes.
        assertEquals(1, crashes.filter(log("CRASH", LogLevel.FATAL, "m", now)));
        assertEquals(1, crashes.filter(log("HANDLED", LogLevel.ERROR, "m", now)));
        assertEquals(1, crashes.filter(log("CRASH_FROM_UNITY", LogLevel.FATAL, "m", now)));
        assertEquals(0, crashes.filter(log("NORMAL", LogLevel.ERROR, "m", now)));
    }
}
