/*
 * Builds a request signature as lowercase hex. It hashes with MD5 the sorted, non-empty parameters
 * followed by the MD5 of the key.
 */
package com.lw.xlzr.mi.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class JDSignUtils {
    /**
     * 参数按键排序、去掉空值，拼成 k=v&k=v，再拼上 &md5(key)，整体取 md5
     */
    public static String getVivoSign(Map<String, Object> params, String key) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys in String natural order, so "B" sorts before "a"; a null key throws
        // here.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null || entry.getValue().toString().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // Always appended, so with no non-empty values the hashed text is "&" followed by
        // md5(key).
        sb.append('&').append(md5(key));
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x restores leading zeros, so the result
            // is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
