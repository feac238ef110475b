/*
 * Turns one segment response into a download address, read from key l of the response object, or
 * an empty string when data is null or l is missing.
 */
package com.velreren.papaqi.material.http.parser;

import com.velreren.papaqi.http.parser.BaseParser;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONObject;

public class DashDownloadUrlParser extends BaseParser {

    @Override
    public Object parseBody(JSONObject data) {
        return parseDownloadUrl(data);
    }

    /**
     * Returns content unchanged, so parseBody sees the whole response object.
     */
    @Override
    public JSONObject extractData(JSONObject content) {
        return content;
    }

    public String parseDownloadUrl(JSONObject data) {
        if (data == null) return "";

        AppLogger.logDebug("DashMaterialDownLoadUrlParser", data.toString());

        return JsonUtils.getString(data, "l", "");
    }
}
