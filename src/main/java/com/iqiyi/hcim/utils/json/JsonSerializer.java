/*
 * Small helpers that read JSON text with org.json.
 */
package com.iqiyi.hcim.utils.json;

import android.text.TextUtils;

import com.iqiyi.hcim.utils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSerializer {

    /**
     * 返回时间戳单位毫秒
     */
    public static long parseTimestampMillis(String json) {
        // Stays 0 when the text is not valid JSON; example: {"t":"12"} returns 12000.
        long ts = 0;
        try {
            // 字段 "t" 为秒，转换为毫秒
            ts = NumberUtil.parseLong(new JSONObject(json).optString("t")) * 1000;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A NullPointerException, such as from null input, is rethrown as a new one so it
            // still reaches the caller.
            throw new NullPointerException();
        }
        return ts;
    }

    public static Object parseJson(String jsonString) {
        Object o = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // Only the first character chooses the type, so leading whitespace, other text,
                // empty input or malformed JSON all give null.
                if (jsonString.startsWith("{")) {
                    o = new JSONObject(jsonString);
                } else if (jsonString.startsWith("[")) {
                    o = new JSONArray(jsonString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o;
    }
}
