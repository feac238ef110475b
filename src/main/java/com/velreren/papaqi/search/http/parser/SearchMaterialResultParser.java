/*
 * Turns a material search response body into a SearchMaterialResultEntity. It derives the
 * more-pages flag from "remaining", copies the paging and query fields, and builds one
 * SearchMaterialItemEntity per element of the "searchVos" array. parseBody hands the body to
 * parseResult.
 */
package com.velreren.papaqi.search.http.parser;

import com.velreren.papaqi.http.parser.BaseParser;
import com.velreren.papaqi.search.http.entity.SearchMaterialItemEntity;
import com.velreren.papaqi.search.http.entity.SearchMaterialResultEntity;
import com.velreren.papaqi.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 素材搜索结果解析
 */

public class SearchMaterialResultParser extends BaseParser {
    @Override
    public Object parseBody(JSONObject json) {
        return parseResult(json);
    }

    public SearchMaterialResultEntity parseResult(JSONObject json) {
        // A null body gives a null result.
        if (json == null) {
            return null;
        }
        SearchMaterialResultEntity result = new SearchMaterialResultEntity();
        // Only a "remaining" of exactly 1 gives true; 0, 2 or any other number gives false.
        result.setHasMore(JsonUtils.getInt(json, "remaining") == 1);
        // The lastBPage value read here is what a caller can pass back to SearchApi.searchMaterial
        // for the next page.
        result.setLastBPage(JsonUtils.getInt(json, "lastBPage"));
        result.setQuery(JsonUtils.getString(json, "query"));
        result.setRealQuery(JsonUtils.getString(json, "realQuery"));

        // Created before the array check, so the result always has a list, empty when "searchVos"
        // is absent or empty.
        List<SearchMaterialItemEntity> items = new ArrayList<SearchMaterialItemEntity>();
        // Material hits are read from "searchVos", unlike the feed and user parsers, which read
        // "items".
        JSONArray jsonArray = JsonUtils.getJSONArray(json, "searchVos");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = JsonUtils.getJSONObject(jsonArray, i);
                SearchMaterialItemEntity item = new SearchMaterialItemEntity();
                item.setPicUrl(JsonUtils.getString(object, "picUrl"));
                item.setDescription(JsonUtils.getString(object, "description"));
                item.setMaterialId(JsonUtils.getLong(object, "materialId"));
                item.setQipuId(JsonUtils.getLong(object, "qipuId"));
                item.setHot(JsonUtils.getDouble(object, "hot"));
                item.setUid(JsonUtils.getLong(object, "uid"));
                // The key here is "nickName" with a capital N, unlike the "nickname" key in the
                // user search parser.
                item.setNickname(JsonUtils.getString(object, "nickName"));
                item.setIcon(JsonUtils.getString(object, "icon"));
                item.setVideoUrl(JsonUtils.getString(object, "videoUrl"));
                // The highlighted description is stored next to the plain one rather than used as
                // a fallback, so both reach the item.
                item.setHlDescription(JsonUtils.getString(object, "hlDescription"));
                // The size and duration are read as ints into the entity's int fields.
                item.setVideoFileSize(JsonUtils.getInt(object, "videoFileSize"));
                item.setVideoDuration(JsonUtils.getInt(object, "videoDuration"));
                items.add(item);
            }
        }
        result.setItems(items);
        return result;
    }
}
