/*
 * Reads the followType integer from the response data, returning null only when data itself is
 * null.
 */
package com.velreren.papaqi.material.http.parser;

import com.velreren.papaqi.http.parser.BaseParser;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONObject;

public class FollowTypeParser extends BaseParser {

    @Override
    public Object parseBody(JSONObject data) {
        return parseFollowType(data);
    }

    public Integer parseFollowType(JSONObject data) {
        if (data == null) return null;
        int followType = JsonUtils.getInt(data, "followType");
        return followType;
    }
}
