/*
 * Reads a feed-deletion result, the feed id and an error string, from the payload into a
 * DeleteFeedResponseEntity, or returns null when there is no payload.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.DeleteFeedResponseEntity;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONObject;

public class DeleteFeedParser extends BaseParser {
    @Override
    public Object parseBody(JSONObject object) {
        return parseDeleteFeed(object);
    }

    public DeleteFeedResponseEntity parseDeleteFeed(JSONObject object) {
        DeleteFeedResponseEntity entity = null;
        if (object != null) {
            entity = new DeleteFeedResponseEntity();
            entity.setFeedId(JsonUtils.getLong(object, "feedId"));
            // The error text is only stored here; validate is not overridden, so the response
            // still counts as successful.
            entity.setError(JsonUtils.getString(object, "error"));
        }
        return entity;
    }
}
