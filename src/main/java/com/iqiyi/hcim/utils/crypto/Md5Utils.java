package com.iqiyi.hcim.utils.crypto;

import com.iqiyi.hcim.utils.NetworkUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * Generate Md5 string from provided input text.
     *
     * @param spec input text
     * @return md5 encoded string
     */
    public static String md5(String spec) {
        byte[] dec = md5Bytes(spec);
        // Never returns null: a null input or a missing MD5 provider gives an empty string.
        return null == dec ? "" : NetworkUtils.toHex(dec);
    }

    /**
     * Generate a half length Md5 string from provided input text.
     *
     * @param spec input text
     * @return half length md5 encoded string
     */
    public static String md5Half(String spec) {
        String md5Str = md5(spec);
        // Keeps hex characters 8 to 23, 16 of the 32. A null input yields an empty string here,
        // and substring then throws StringIndexOutOfBoundsException.
        return md5Str.substring(8, 24);
    }

    /**
     * A utility method generating md5 bytes from provided string.
     *
     * @param spec original string value
     * @return the MD5 byte array for input value
     */
    public static byte[] md5Bytes(String spec) {
        // getBytes uses the platform default charset, so non-ASCII text hashes as encoded in that
        // charset.
        return null == spec ? null : digest(spec.getBytes());
    }

    /**
     * A utility method generating a digest for provided data.
     *
     * @param data data to be digested
     * @return md5 byte array of input data.
     */
    public static byte[] digest(final byte[] data) {
        byte[] digest = null;
        if (null != data) {
            try {
                final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(data);
                digest = messageDigest.digest();
            } catch (final NoSuchAlgorithmException e) {
                // what? No MD5?
                e.printStackTrace();
            }
        }
        return digest;
    }

    /**
     * 将给定的long值转换成指定长度的padding的十六进制String
     *
     * @param value 输入值
     * @param width 指定长度
     * @return 指定长度的十六进制String
     */
    public static String toHexPadded(long value, int width) {
        String binary = Long.toHexString(value);
        StringBuilder sb = new StringBuilder(binary);
        // Pads on the left only, e.g. (255, 4) gives "00ff". Longer hex is not cut, and negative
        // values always give 16 characters.
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
