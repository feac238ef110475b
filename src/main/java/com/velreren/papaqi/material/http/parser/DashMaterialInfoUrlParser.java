/*
 * Parses the first-step reply into full segment URLs by joining the dd prefix with the l value of
 * each file under program, then video, then fs, keeping array order; it also takes the message
 * from tm for one result code.
 */
package com.velreren.papaqi.material.http.parser;

import android.text.TextUtils;

import com.velreren.papaqi.http.parser.BaseParser;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashMaterialInfoUrlParser extends BaseParser {

    @Override
    public Object parseBody(JSONObject data) {
        return parseInfoUrls(data);
    }

    @Override
    public JSONObject extractData(JSONObject content) {
        // When getCode() is A00020, message is replaced with the tm string of the top-level
        // content.
        JSONObject json = super.extractData(content);
        if (getCode().equals("A00020")) {
            message = JsonUtils.getString(content, "tm");
        }
        return json;
    }

    public List<String> parseInfoUrls(JSONObject data) {
        if (data == null) return null;

        List<String> list = new ArrayList<>();

        AppLogger.logDebug("DashMaterialInfoUrlParser", data.toString());

        String prefix = JsonUtils.getString(data, "dd", "");
        // A missing or empty dd prefix gives null, while a missing program or video below gives an
        // empty list.
        if (TextUtils.isEmpty(prefix)) return null;

        JSONObject programJson = JsonUtils.getJSONObject(data, "program");
        if (programJson == null) return list;

        JSONArray videoArray = JsonUtils.getJSONArray(programJson, "video");
        // videoArray is null-checked, like fileArray below.
        if (videoArray == null) return list;
        for (int i = 0; i < videoArray.length(); i++) {
            JSONObject videoJson = JsonUtils.getJSONObject(videoArray, i);
            if (videoJson == null) continue;

            JSONArray fileArray = JsonUtils.getJSONArray(videoJson, "fs");
            if (fileArray == null) continue;

            for (int j = 0; j < fileArray.length(); j++) {
                JSONObject fileJson = JsonUtils.getJSONObject(fileArray, j);
                String fileUrl = JsonUtils.getString(fileJson, "l");
                // Files without an l value are skipped rather than added as a bare prefix.
                if (TextUtils.isEmpty(fileUrl)) continue;

                // For dd = p/ and l = seg1, the added entry is p/seg1.
                fileUrl = new StringBuffer(prefix).append(fileUrl).toString();
                list.add(fileUrl);

            }

        }
        return list;

    }
}
