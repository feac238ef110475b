package com.iqiyi.pushsdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs the push server requests: the MD5 hex of the sorted parameters joined with the secret.
 */
public class PlayerCore {

    public static String sign(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
