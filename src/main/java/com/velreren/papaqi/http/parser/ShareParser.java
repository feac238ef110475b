/*
 * Reads a share response into a FeedExtraEntity, reusing its general slots: status goes into
 * pageIndex, shareUrl into cursor and the feed object into extra. A missing payload gives an empty
 * entity instead of null.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.FeedExtraEntity;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONObject;

public class ShareParser extends BaseParser {
    @Override
    public Object parseBody(JSONObject object) {
        return parseShare(object);
    }

    public FeedExtraEntity parseShare(JSONObject object) {
        FeedExtraEntity entity = new FeedExtraEntity();
        if (object != null) {
            entity.setFeedId(JsonUtils.getLong(object, "feedId"));
            entity.setPageIndex(JsonUtils.getInt(object, "status"));
            entity.setCursor(JsonUtils.getString(object, "shareUrl"));
            entity.setExtra(JsonUtils.getJSONObject(object, "feed"));
        }
        return entity;
    }
}
