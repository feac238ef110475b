package com.velreren;

import android.content.Context;

import java.security.MessageDigest;

/**
 * STAND-IN for the maker's native request-signing library (a JNI library that can't be had): it
 * signs with a plain SHA-256 of the signed text and the extra value, in hex, so that the app's
 * requests carry a sign that is the same for the same input. The content-API stand-in does not
 * check signs.
 */
public class Protect {

    /** The sign of a download address (qdv). */
    public static String getQdvf(Context context, String url, String extra) {
        return sha256(url + extra);
    }

    /** The sign of a passport token (qdsc). */
    public static String getQdsc(Context context, String token) {
        return sha256(token);
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
