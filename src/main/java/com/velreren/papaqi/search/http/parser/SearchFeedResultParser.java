/*
 * Turns a feed search response body into a SearchFeedResultEntity holding the paging numbers, a
 * type and the list of hits. parseBody hands the body to parseResult. For the title and the
 * description, each item takes the highlighted "hl" field and falls back to the plain field when
 * that is empty.
 */
package com.velreren.papaqi.search.http.parser;

import android.text.TextUtils;

import com.velreren.papaqi.http.parser.BaseParser;
import com.velreren.papaqi.search.http.entity.SearchFeedItemEntity;
import com.velreren.papaqi.search.http.entity.SearchFeedResultEntity;
import com.velreren.papaqi.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索 feed 结果解析
 */

public class SearchFeedResultParser extends BaseParser {
    @Override
    public Object parseBody(JSONObject body) {
        // Delegates so that the typed parseResult can also be called directly.
        return parseResult(body);
    }

    public SearchFeedResultEntity parseResult(JSONObject json) {
        // A null body gives a null result instead of an empty entity.
        if (json == null) {
            return null;
        }
        SearchFeedResultEntity result = new SearchFeedResultEntity();
        result.setPage(JsonUtils.getInt(json, "page"));
        result.setNum(JsonUtils.getInt(json, "num"));
        result.setRemaining(JsonUtils.getInt(json, "remaining"));
        result.setType(JsonUtils.getInt(json, "type"));
        JSONArray jsonArray = JsonUtils.getJSONArray(json, "items");
        // The list is created before the array is checked, so the result always carries a list,
        // empty when "items" is missing or empty.
        List<SearchFeedItemEntity> items = new ArrayList<SearchFeedItemEntity>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = JsonUtils.getJSONObject(jsonArray, i);
                SearchFeedItemEntity item = new SearchFeedItemEntity();
                item.setFeedId(JsonUtils.getLong(object, "feedId"));
                // TextUtils.isEmpty treats null and "" alike, so a missing or blank "hlFeedTitle"
                // falls back to "feedTitle"; for example {"hlFeedTitle":"","feedTitle":"Cats"}
                // gives the title "Cats".
                item.setTitle(JsonUtils.getString(object, "hlFeedTitle"));
                if (TextUtils.isEmpty(item.getTitle())) {
                    item.setTitle(JsonUtils.getString(object, "feedTitle"));
                }
                // The same fallback applies here: "hlDescription" is used first and "description"
                // only when it is empty.
                item.setDescription(JsonUtils.getString(object, "hlDescription"));
                if (TextUtils.isEmpty(item.getDescription())) {
                    item.setDescription(JsonUtils.getString(object, "description"));
                }
                // The thumbnail has no highlighted variant, so it is read directly.
                item.setThumbnail(JsonUtils.getString(object, "thumbnail"));
                items.add(item);
            }
        }
        result.setItems(items);
        return result;
    }
}
