/*
 * Builds request signatures: generateSign puts the parameters into a fixed form and md5
 * hex-encodes its digest.
 */
package com.xxx.sdk.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class EncryptUtils {

    /**
     * The sign the XXX server checks: the parameters sorted by key and joined as "k1=v1&k2=v2",
     * the app key appended right after, then MD5 as lower-case hex.
     */
    public static String generateSign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap fixes the key order whatever map the caller passes, so the same
        // parameters always give the same sign; for example {b=2, a=1} with key K hashes
        // "a=1&b=2K".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(e.getKey()).append("=").append(e.getValue());
        }
        sb.append(appKey);
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
