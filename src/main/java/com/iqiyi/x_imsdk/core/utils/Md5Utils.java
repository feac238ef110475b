/*
 * Computes MD5 digests of strings and formats them as lowercase hex, giving "" for a null key or a
 * missing MD5 provider.
 */
package com.iqiyi.x_imsdk.core.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class Md5Utils {
    //md5
    public static byte[] digest(String key) {
        byte[] digest = null;
        if (key != null) {
            // getBytes uses the platform default charset, so the bytes hashed for non-ASCII text
            // depend on that setting.
            byte[] paramsByte = key.getBytes();
            MessageDigest alga = null;
            try {
                alga = MessageDigest.getInstance("MD5");
                alga.update(paramsByte);
                digest = alga.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return digest;
    }

    public static String md5Hex(String key) {
        byte[] digest = digest(key);
        if (digest == null) {
            return "";
        }
        StringBuilder md5str = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Each byte is masked to 0–255 and padded to two digits: 0x0A gives "0a" and -1 gives
            // "ff", so a 16-byte digest yields 32 characters.
            if ((digest[i] & 0xFF) < 0x10) {
                md5str.append("0");
            }
            md5str.append(Long.toString(digest[i] & 0xFF, 16));
        }
        return md5str.toString();
    }

}
