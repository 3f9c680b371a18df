/*
 * Hashes a string with MD5 and returns the lower-case hex text that later comparisons expect.
 */
package com.quarerel.westwu.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Rsa {

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex characters.
     */
    public static String getMD5(String text) {
        try {
            // The text is encoded as UTF-8 before hashing, so non-ASCII input hashes the same on
            // every device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a signed byte into 0 to 255, and %02x pads it to two digits: byte
                // -1 becomes "ff" and byte 10 becomes "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this failure is turned into an unchecked
            // exception rather than making callers handle it.
            throw new IllegalStateException(e);
        }
    }
}
