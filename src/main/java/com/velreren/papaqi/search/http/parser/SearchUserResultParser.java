/*
 * Turns a user search response body into a SearchUserResultEntity holding the page, a count, the
 * remaining value and a list of users. parseBody hands the body to parseResult. For the id string
 * and the nickname, each item takes the highlighted "hl" field and falls back to the plain field
 * when that is empty.
 */
package com.velreren.papaqi.search.http.parser;

import android.text.TextUtils;

import com.velreren.papaqi.http.parser.BaseParser;
import com.velreren.papaqi.search.http.entity.SearchUserItemEntity;
import com.velreren.papaqi.search.http.entity.SearchUserResultEntity;
import com.velreren.papaqi.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索用户结果解析
 */

public class SearchUserResultParser extends BaseParser {
    @Override
    public Object parseBody(JSONObject body) {
        // Delegates so that the typed parseResult can also be called directly.
        return parseResult(body);
    }

    public SearchUserResultEntity parseResult(JSONObject json) {
        // A null body gives a null result.
        if (json == null) {
            return null;
        }
        SearchUserResultEntity result = new SearchUserResultEntity();
        result.setPage(JsonUtils.getInt(json, "page"));
        result.setNum(JsonUtils.getInt(json, "num"));
        result.setRemaining(JsonUtils.getInt(json, "remaining"));
        JSONArray jsonArray = JsonUtils.getJSONArray(json, "items");
        // Created before the array check, so the result always has a list, empty when "items" is
        // missing or empty.
        List<SearchUserItemEntity> items = new ArrayList<SearchUserItemEntity>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = JsonUtils.getJSONObject(jsonArray, i);
                SearchUserItemEntity item = new SearchUserItemEntity();
                item.setUid(JsonUtils.getLong(object, "uid"));
                // TextUtils.isEmpty treats null and "" alike, so a missing or blank "hlUidStr"
                // falls back to "uidStr"; for example {"hlUidStr":null,"uidStr":"1024"} gives
                // "1024".
                item.setUidStr(JsonUtils.getString(object, "hlUidStr"));
                if (TextUtils.isEmpty(item.getUidStr())) {
                    item.setUidStr(JsonUtils.getString(object, "uidStr"));
                }
                // Same fallback: "hlNickname" first, then "nickname" when that is empty.
                item.setNickname(JsonUtils.getString(object, "hlNickname"));
                if (TextUtils.isEmpty(item.getNickname())) {
                    item.setNickname(JsonUtils.getString(object, "nickname"));
                }
                item.setIcon(JsonUtils.getString(object, "icon"));
                item.setSelfIntroduction(JsonUtils.getString(object, "selfIntroduction"));
                // Copied as an int with no interpretation here.
                item.setFollow(JsonUtils.getInt(object, "follow"));
                items.add(item);
            }
        }
        result.setItems(items);
        return result;
    }
}
