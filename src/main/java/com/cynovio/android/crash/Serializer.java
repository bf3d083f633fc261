/*
 * Turns a throwable into the bytes of a crash report.
 */
package com.cynovio.android.crash;

public interface Serializer {
    byte[] serialize(Throwable throwable);
}
