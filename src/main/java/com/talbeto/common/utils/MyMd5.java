/*
 * Gives a lower-case hex MD5 string, or "" if the digest cannot be made.
 */
package com.talbeto.common.utils;

import java.security.MessageDigest;

public class MyMd5 {
    /**
     * The MD5 of data as lower-case hex.
     */
    public static String encryptionMD5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xff makes the byte unsigned, so %02x gives exactly two digits; for
                // example, -1 becomes "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
