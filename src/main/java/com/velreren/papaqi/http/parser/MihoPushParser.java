/*
 * Reads a push notification from the message object of a payload or raw JSON string into
 * MihoPushData: title, content, image URL and the exinfo string. exinfo holds further JSON and is
 * handed to MihoJumpParser for the jump data. A JSON parse failure is logged and gives an empty
 * data object.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.MihoPushData;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MihoPushParser extends BaseParser {
    @Override
    public Object parseBody(JSONObject object) {
        return parsePush(object);
    }

    public MihoPushData parsePush(JSONObject object) {
        MihoPushData data = new MihoPushData();
        if (object != null) {
            object = JsonUtils.getJSONObject(object, "message");
            if (object != null) {
                data.setTitle(JsonUtils.getString(object, "title"));
                data.setContent(JsonUtils.getString(object, "content"));
                String exinfo = JsonUtils.getString(object, "exinfo");
                // exinfo is nested JSON carried as a string, so it is parsed a second time; a
                // malformed exinfo is logged inside MihoJumpParser and yields empty jump data
                // without failing the push.
                data.setExtInfo(new MihoJumpParser().parseJump(exinfo));
                data.setImageUrl(JsonUtils.getString(object, "imageUrl"));
            }
        }
        return data;
    }

    public MihoPushData parsePush(String pushJson) {
        JSONObject object = null;
        try {
            object = new JSONObject(pushJson);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return parsePush(object);
    }
}
