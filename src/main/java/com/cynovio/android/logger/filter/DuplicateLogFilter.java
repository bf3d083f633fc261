/*
 * Suppresses a log when an identical one was recorded within a time window, keeping a bounded list
 * of recent entries sorted by creation time. Each filter call first drops entries older than the
 * window from the front of the list. It then builds an entry for the incoming log and either
 * reports it as a duplicate or records it.
 */
package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DuplicateLogFilter extends LogFilter {
    private final List<DuplicateLogEntry> entries;
    private final int maxSize;
    private long expireMillis;

    DuplicateLogFilter(int maxSize, long expireMillis, boolean enabled) {
        super("DuplicateLogFilter", enabled);
        this.entries = new ArrayList<>();
        this.maxSize = maxSize;
        this.expireMillis = expireMillis;
    }

    public DuplicateLogFilter(boolean enabled) {
        this(2048, 2000, enabled);
    }

    @Override
    public int filter(LogData logData) {
        if (!isEnabled()) {
            return 0;
        }

        String body = logData.getLogType();
        LogLevel level = logData.getLogLevel();
        String tag = logData.getLogMessage();
        long createTime = logData.getCreateTime();

        // Logs missing any hashed part, or with createTime 0, pass and are not recorded.
        if (body == null || level == null || tag == null || createTime == 0) {
            return 0;
        }

        // Remove expired log
        long nowTime = System.currentTimeMillis();

        for (Iterator<DuplicateLogEntry> iterator = entries.iterator(); iterator.hasNext(); ) {
            DuplicateLogEntry entry = iterator.next();
            long createMillis = entry.getCreateTime();
            // Example: with expireMillis 2000 and now at 10000, entries created before 8000 are
            // removed, and the loop stops at the first entry created at 8000 or later.
            long expirationTime = nowTime - expireMillis;

            if (createMillis < expirationTime) {
                iterator.remove();
            } else {
                // NOTE: 정렬되어 있으므로 만료된 로그 이후에 남은 로그는 필터링할 필요가 없습니다.
                break;
            }
        }

        DuplicateLogEntry entry;
        try {
            entry = new DuplicateLogEntry(body, level, tag, createTime);
        } catch (NoSuchAlgorithmException e) {
            // 해시를 만들 수 없으면 로그가 유실되지 않도록 필터링하지 않는다.
            return 0;
        }

        // A duplicate is not added again, so the window keeps counting from the first recorded
        // occurrence rather than from the latest one.
        if (entries.contains(entry)) {
            return 1;
        }

        if (entries.size() >= maxSize) {
            // Index 0 holds the earliest createTime because the list is kept sorted, so the oldest
            // entry is the one evicted.
            entries.remove(0);
        }

        entries.add(entry);

        // DuplicateLogEntry entries 들을 DuplicateLogEntry의 compareTo 를 이용해서 오름차순 정렬처리
        Collections.sort(entries, new Comparator<DuplicateLogEntry>() {
            @Override
            public int compare(DuplicateLogEntry entry1, DuplicateLogEntry entry2) {
                return entry1.compareTo(entry2);
            }
        });

        return 0;
    }

    public void setExpireMillis(long expireMillis) {
        this.expireMillis = expireMillis;
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
