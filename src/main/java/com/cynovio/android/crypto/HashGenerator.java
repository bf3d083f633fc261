/*
 * Hashes text with MD5 over its UTF-8 bytes and returns the 16-byte digest as 32 lower-case hex
 * characters, through one shared instance.
 */
package com.cynovio.android.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A stable MD5 digest of a text, as lower-case hex.
 */
public final class HashGenerator {
    private static final HashGenerator instance = new HashGenerator();

    public static HashGenerator getInstance() {
        return instance;
    }

    public String hash(String data) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps the leading zero and prints negative bytes as two digits: byte 0x0a gives
            // "0a", and (byte) -1 gives "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private HashGenerator() {
    }
}
