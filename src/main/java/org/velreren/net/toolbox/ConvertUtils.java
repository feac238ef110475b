package org.velreren.net.toolbox;

import org.json.JSONObject;

public class ConvertUtils {

    /** The bytes as text in charset (UTF-8 when charset is empty or unknown); null for null. */
    public static String bytesToString(byte[] data, String charset) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data, charset == null || charset.isEmpty() ? "UTF-8" : charset);
        } catch (Exception e) {
            return new String(data);
        }
    }

    /** The bytes parsed as a JSON object, or null when they are not one. */
    public static JSONObject bytesToJson(byte[] data, String charset) {
        try {
            return new JSONObject(bytesToString(data, charset));
        } catch (Exception e) {
            return null;
        }
    }
}
