/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding, using fixed key and IV strings, and
 * returns the ciphertext as lowercase hex.
 */
package org.velreren.basecore.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.velreren.basecore.utils.ExceptionUtils;

public class AesCipher {

    private static String key = "AES_KEY_16_BYTES";
    private static String iv = "AES_IV__16_BYTES";

    public static String encrypt(String content) {

        // Any failure, including null content, is printed and turns into a null result rather than
        // a thrown exception.
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key, IV and plaintext bytes all come from getBytes(), so they follow the platform
            // default charset.
            byte[] raw = key.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw,"AES");
            cipher.init(Cipher.ENCRYPT_MODE,secretKeySpec,new IvParameterSpec(iv.getBytes()));
            byte[] result = cipher.doFinal(content.getBytes());
            return toHex(result);

        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }

        return null;
    }

    public static String toHex(byte[] buf) {
        // Null or empty input gives null, not an empty string; encrypt never reaches this, since
        // PKCS5 padding always yields at least one block.
        if (buf == null || buf.length <= 0) {
            return null;
        }
        StringBuilder hexString = new StringBuilder("");
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF maps a signed byte to 0..255, so byte -1 gives "ff" with no sign
            // extension; byte 10 gives "a", which the check below pads to "0a".
            String tmp = Integer.toHexString(buf[i] & 0xFF);
            if (tmp.length() < 2) {
                hexString.append(0);
            }
            hexString.append(tmp);
        }
        return hexString.toString();
    }
}
