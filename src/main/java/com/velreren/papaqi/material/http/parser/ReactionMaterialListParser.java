/*
 * Parses a page of materials into a ResponseListEntity: the remaining flag from the top-level
 * object and one ReactionMaterialEntity per materials entry, each with optional tag and category
 * lists. The returned response always has a non-null data list, empty when data is null or
 * materials is missing or empty.
 */
package com.velreren.papaqi.material.http.parser;

import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.http.parser.BaseParser;
import com.velreren.papaqi.material.http.entity.ReactionMaterialEntity;
import com.velreren.papaqi.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 原型素材
 */
public class ReactionMaterialListParser extends BaseParser {

    @Override
    public Object parseBody(JSONObject data) {
        return parseReactionMaterials(data);
    }

    public ResponseListEntity<ReactionMaterialEntity> parseReactionMaterials(JSONObject data) {
        ResponseListEntity<ReactionMaterialEntity> response = new ResponseListEntity<>();
        List<ReactionMaterialEntity> list = new ArrayList<>();

        // With null data the remaining flag is never set.
        if (data == null) {
            response.setDataList(list);
            return response;
        }
        JSONArray array = JsonUtils.getJSONArray(data, "materials");
        // Only the value 1 sets remaining to true; 0 or 2 give false.
        int remaining = JsonUtils.getInt(data, "remaining");
        response.setRemaining(remaining == 1);

        if (array == null || array.length() <= 0) {
            response.setDataList(list);
            return response;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject item = JsonUtils.getJSONObject(array, i);

            ReactionMaterialEntity entity = new ReactionMaterialEntity();
            // Fields take keys of other names: createTime receives hot, coverUrl videoUrl, desc
            // picUrl, name description, level videoDuration and count videoFileSize.
            entity.setId(JsonUtils.getLong(item, "id"));
            entity.setCreateTime(JsonUtils.getLong(item, "hot"));
            entity.setCoverUrl(JsonUtils.getString(item, "videoUrl"));
            entity.setDesc(JsonUtils.getString(item, "picUrl"));
            entity.setName(JsonUtils.getString(item, "description"));
            entity.setLevel(JsonUtils.getInt(item, "videoDuration"));
            entity.setCount(JsonUtils.getInt(item, "videoFileSize"));
            entity.setUpdateTime(JsonUtils.getLong(item, "qipuId"));
            entity.setType(JsonUtils.getInt(item, "channelId"));
            entity.setExpireTime(JsonUtils.getLong(item, "baselineQipuId"));

            List<Long> tagIds = new ArrayList<>();
            List<String> tagNames = new ArrayList<>();
            JSONArray tagArray = JsonUtils.getJSONArray(item, "tags");
            // Tag lists are set only when tags has entries; otherwise setTagIds and setTagNames
            // are not called for this entity.
            if (tagArray != null && tagArray.length() > 0) {
                for (int j = 0; j < tagArray.length(); j++) {
                    JSONObject tagItem = JsonUtils.getJSONObject(tagArray, j);
                    long id = JsonUtils.getLong(tagItem, "id");
                    String name = JsonUtils.getString(tagItem, "tagName");
                    tagIds.add(id);
                    tagNames.add(name);
                }
                entity.setTagIds(tagIds);
                entity.setTagNames(tagNames);

            }

            List<Long> relatedIds = new ArrayList<>();
            List<String> relatedImageUrls = new ArrayList<>();
            List<String> relatedVideoUrls = new ArrayList<>();
            JSONArray relatedArray = JsonUtils.getJSONArray(item, "categories");
            // Same rule as tags: with no categories the three related setters are skipped.
            // Category names go to imageUrls and icons to videoUrls, index-aligned with
            // relatedIds.
            if (relatedArray != null && relatedArray.length() > 0) {
                for (int j = 0; j < relatedArray.length(); j++) {
                    JSONObject relatedItem = JsonUtils.getJSONObject(relatedArray, j);
                    long categoryId = JsonUtils.getLong(relatedItem, "id");
                    String name = JsonUtils.getString(relatedItem, "categoryName");
                    String icon = JsonUtils.getString(relatedItem, "categoryIcon");
                    relatedIds.add(categoryId);
                    relatedImageUrls.add(name);
                    relatedVideoUrls.add(icon);
                }
                entity.setRelatedIds(relatedIds);
                entity.setImageUrls(relatedImageUrls);
                entity.setVideoUrls(relatedVideoUrls);

            }

            // Entries are added in array order, so list position matches the materials array.
            list.add(entity);
        }
        response.setDataList(list);
        return response;
    }
}
