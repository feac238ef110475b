/*
 * Builds one MaterialDetailEntity from a material detail object: scalar fields first, then an
 * optional baseline video and author, then the hashtag and category arrays spread into parallel
 * lists. Every list setter is called even when its array is missing, so those lists are empty
 * rather than unset. Null data gives null.
 */
package com.velreren.papaqi.material.http.parser;

import com.velreren.papaqi.http.entity.BaseLineVideoInfoEntity;
import com.velreren.papaqi.http.parser.BaseParser;
import com.velreren.papaqi.material.http.entity.MaterialDetailEntity;
import com.velreren.papaqi.userpage.entity.UserInfoEntity;
import com.velreren.papaqi.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialDetailParser extends BaseParser {

    @Override
    public Object parseBody(JSONObject data) {
        return parseMaterialDetail(data);
    }

    public MaterialDetailEntity parseMaterialDetail(JSONObject data) {
        if (data == null) return null;

        MaterialDetailEntity entity = new MaterialDetailEntity();
        // Each setter takes the key on its own line, not a key of the same name: for instance
        // title receives videoUrl, coverUrl receives description and type receives videoFileSize.
        entity.setId(JsonUtils.getLong(data, "id"));
        // materialIndex is read as an int and widened to long.
        entity.setParentId((long) JsonUtils.getInt(data, "materialIndex"));
        entity.setScore(JsonUtils.getDouble(data, "hot"));
        // categoryId receives feedNum, and further down playCount receives channelId.
        entity.setCategoryId(JsonUtils.getLong(data, "feedNum"));
        entity.setTitle(JsonUtils.getString(data, "videoUrl"));
        entity.setSubtitle(JsonUtils.getString(data, "picUrl"));
        entity.setCoverUrl(JsonUtils.getString(data, "description"));
        entity.setType(JsonUtils.getInt(data, "videoFileSize"));
        entity.setStatus(JsonUtils.getInt(data, "videoDuration"));
        // publishTime receives qipuId and updateTime receives baselineQipuId, both read as long.
        entity.setPublishTime(JsonUtils.getLong(data, "qipuId"));
        entity.setPlayCount(JsonUtils.getInt(data, "channelId"));

        entity.setUpdateTime(JsonUtils.getLong(data, "baselineQipuId"));
        // hasFollowed defaults to false when absent.
        entity.setFavorited(JsonUtils.getBoolean(data, "hasFollowed", false));
        entity.setRemark(JsonUtils.getString(data, "h5Url"));

        JSONObject videoJson = JsonUtils.getJSONObject(data, "baselineVideoVo");
        // The video and the author are set only when their objects are present; otherwise their
        // setters are not called.
        if (videoJson != null) {
            BaseLineVideoInfoEntity baseLineEntity = new BaseLineVideoInfoEntity();
            baseLineEntity.setId(JsonUtils.getLong(videoJson, "id"));
            baseLineEntity.setFatherId(JsonUtils.getLong(videoJson, "father_id"));
            baseLineEntity.setTitle(JsonUtils.getString(videoJson, "proper_title"));
            baseLineEntity.setPicUrl(JsonUtils.getString(videoJson, "picUrl"));
            baseLineEntity.setPcwUrl(JsonUtils.getString(videoJson, "pcw_url"));
            entity.setVideo(baseLineEntity);
        }

        JSONObject authorJson = JsonUtils.getJSONObject(data, "userInfoAVo");
        if (authorJson != null) {
            UserInfoEntity author = new UserInfoEntity();
            author.setUid(JsonUtils.getLong(authorJson, "uid"));
            author.setNickname(JsonUtils.getString(authorJson, "nickname"));
            author.setIcon(JsonUtils.getString(authorJson, "icon"));
            entity.setAuthor(author);
        }

        List<Long> relateIds = new ArrayList<>();
        List<String> relateNames = new ArrayList<>();
        // Hashtags fill two lists in step, so index i of the id list and the name list describes
        // the same hashtag.
        JSONArray relatedArray = JsonUtils.getJSONArray(data, "hashtagMVos");
        if (relatedArray != null && relatedArray.length() > 0) {
            for (int i = 0; i < relatedArray.length(); i++) {
                JSONObject item = JsonUtils.getJSONObject(relatedArray, i);
                long hid = JsonUtils.getLong(item, "hid");
                String name = JsonUtils.getString(item, "hashtagName");
                relateIds.add(hid);
                relateNames.add(name);
            }
        }
        entity.setTagIds(relateIds);
        entity.setTagNames(relateNames);

        /*
        categories (list)
            categoryId  id
            categoryIndex   categoryIndex
            categoryName    categoryName
            categoryIcon    categoryIcon
            creator         creator
            updater         updater
            createTime      createTime
            updateTime      updateTime
         */

        List<Long> categoryIds = new ArrayList<>();
        // Eight parallel lists, one per category field; position i in each holds the values of the
        // i-th category.
        List<Integer> indexes = new ArrayList<>();
        List<String> imageUrls = new ArrayList<>();
        List<String> videoUrls = new ArrayList<>();
        List<Long> followIds = new ArrayList<>();
        List<Long> blockIds = new ArrayList<>();
        List<Long> likeIds = new ArrayList<>();
        List<Long> shareIds = new ArrayList<>();
        JSONArray categoryArray = JsonUtils.getJSONArray(data, "categories");
        if (categoryArray != null && categoryArray.length() > 0) {
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject item = JsonUtils.getJSONObject(categoryArray, i);
                long categoryId = JsonUtils.getLong(item, "id");
                int index = JsonUtils.getInt(item, "categoryIndex");
                String name = JsonUtils.getString(item, "categoryName");
                String icon = JsonUtils.getString(item, "categoryIcon");
                long creator = JsonUtils.getLong(item, "creator");
                long updater = JsonUtils.getLong(item, "updater");
                long createTime = JsonUtils.getLong(item, "createTime");
                long updateTime = JsonUtils.getLong(item, "updateTime");

                // Category values go to setters with other names: name goes to imageUrls, icon to
                // videoUrls, creator to followIds, updater to blockIds, createTime to likeIds and
                // updateTime to shareIds.
                categoryIds.add(categoryId);
                indexes.add(index);
                imageUrls.add(name);
                videoUrls.add(icon);
                followIds.add(creator);
                blockIds.add(updater);
                likeIds.add(createTime);
                shareIds.add(updateTime);
            }
        }
        // Set even when categories is missing, leaving all eight lists empty.
        entity.setRelatedIds(categoryIds);
        entity.setLevels(indexes);
        entity.setImageUrls(imageUrls);
        entity.setVideoUrls(videoUrls);
        entity.setFollowIds(followIds);
        entity.setBlockIds(blockIds);
        entity.setLikeIds(likeIds);
        entity.setShareIds(shareIds);

        return entity;
    }


}
