/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as lowercase hexadecimal.
 */
package com.common.theone.utils.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * MD5，32 位小写十六进制
     */
    public static String string2MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a negative byte such as -1 into 255, so %02x prints "ff" instead
                // of a sign-extended value. Zero-padding prints 0x0a as "0a", so the result is
                // always 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns "" if the platform reports no MD5 provider.
            return "";
        }
    }
}
