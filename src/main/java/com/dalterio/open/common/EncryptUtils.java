/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 uppercase hexadecimal
 * digits.
 */
package com.dalterio.open.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description: MD5摘要，返回大写十六进制
 */
public class EncryptUtils {

    public static String encryptMD5ToString(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02X pads each byte to two digits, so 0x0A gives "0A". A negative byte such as
                // -1 prints as "FF", which keeps the result at exactly 32 characters.
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this wraps a checked exception that is not
            // expected to occur.
            throw new IllegalStateException(e);
        }
    }
}
