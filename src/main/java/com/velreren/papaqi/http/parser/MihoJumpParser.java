/*
 * Fills MihoJumpData from the biz_params object of a parsed payload or of a raw JSON string. The
 * string overload parses the text itself, logs a malformed string and continues with null. Callers
 * therefore get a data object in both cases, left empty when the input or biz_params is missing.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.MihoJumpData;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MihoJumpParser extends BaseParser {
    @Override
    public Object parseBody(JSONObject object) {
        return parseJump(object);
    }

    public MihoJumpData parseJump(JSONObject object) {
        MihoJumpData data = new MihoJumpData();
        if (object != null) {
            // The key biz_params names both this wrapper object and a string field inside it, read
            // below.
            object = JsonUtils.getJSONObject(object, "biz_params");
            if (object != null) {
                data.setBizSubId(JsonUtils.getString(object, "biz_sub_id"));
                data.setBizParams(JsonUtils.getString(object, "biz_params"));
                data.setBizDynamicParams(JsonUtils.getString(object, "biz_dynamic_params"));
                data.setBizExtendParams(JsonUtils.getString(object, "biz_extend_params"));
                data.setBizStatistics(JsonUtils.getString(object, "biz_statistics"));
            }
        }
        return data;
    }

    public MihoJumpData parseJump(String jumpJson) {
        JSONObject object = null;
        try {
            object = new JSONObject(jumpJson);
        } catch (JSONException e) {
            // Logged and swallowed, so a malformed string leads to empty jump data instead of an
            // exception.
            AppLogger.logException(e);
        }
        return parseJump(object);
    }

}
