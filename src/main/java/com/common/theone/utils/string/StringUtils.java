/*
 * Helpers for request signing: a random nonce built from letters and digits, and a key-sorted
 * k=v&k=v join.
 */
package com.common.theone.utils.string;

import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

public class StringUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 16 位随机字符串
     */
    public static String getNonceStr() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // CHARS holds 62 characters. SecureRandom picks each of the 16 positions uniformly,
            // giving 62^16 possible nonces.
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * 按 key 排序拼接为 k1=v1&k2=v2
     */
    public static String concatSignString(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        // TreeMap sorts keys in case-sensitive String order, so uppercase sorts before lowercase;
        // {token, nonceStr, timestamp} yields nonceStr, timestamp, token. Values are not encoded,
        // and a null value is written as "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            // "&" goes only between pairs, so an empty map yields "".
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
