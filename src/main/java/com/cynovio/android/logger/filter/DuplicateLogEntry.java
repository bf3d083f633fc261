/*
 * Represents one remembered log for duplicate detection, as a hash of its content plus the log's
 * creation time. Equality goes by the hash alone, so two logs with the same content match whatever
 * their times. Ordering goes by creation time alone, and DuplicateLogFilter relies on this to keep
 * its list oldest-first.
 */
package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.crypto.HashGenerator;

import java.security.NoSuchAlgorithmException;

class DuplicateLogEntry implements Comparable<DuplicateLogEntry> {
    private final String hash;
    private final long createTime;

    DuplicateLogEntry(String body, LogLevel logLevel, String tag, long createTime) throws NoSuchAlgorithmException {
        // The level contributes through its string form, and the three parts are joined with no
        // separator.
        String data = body + logLevel + tag;

        this.hash = HashGenerator.getInstance().hash(data).toString();
        this.createTime = createTime;
    }

    private String getHash() {
        return this.hash;
    }

    @Override
    public int compareTo(DuplicateLogEntry o) {
        // Example: entries created at 100 and 200 compare as -1 from the first and 1 from the
        // second; equal times give 0.
        if (createTime < o.getCreateTime()) {
            return -1;
        } else if (createTime > o.getCreateTime()) {
            return 1;
        }

        return 0;
    }

    long getCreateTime() {
        return createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (DuplicateLogEntry.class != o.getClass()) {
            return false;
        }

        if (this == o) {
            return true;
        }

        DuplicateLogEntry entry = (DuplicateLogEntry) o;
        return this.hash.equals(entry.getHash());
    }

    @Override
    public int hashCode() {
        final int h = 31;
        int hash = h + this.hash.hashCode();

        return h * hash + Long.valueOf(createTime).hashCode();
    }

    @Override
    public String toString() {
        return "{\n" +
                "\thashMd5= " + hash + "\n" +
                "\tcreateTime= " + createTime + "\n" +
                "}";
    }
}
