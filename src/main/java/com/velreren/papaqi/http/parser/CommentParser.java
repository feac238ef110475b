/*
 * Maps a single-comment payload to a CommentEntity holding only its id, content, floor and publish
 * time.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.CommentEntity;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONObject;

public class CommentParser extends BaseParser {
    @Override
    public Object parseBody(JSONObject object) {
        return parseComment(object);
    }

    public CommentEntity parseComment(JSONObject object) {
        CommentEntity entity = null;
        // Unlike the list parsers, a missing payload gives a null body rather than an empty
        // entity.
        if (object != null) {
            entity = new CommentEntity();
            entity.setCommentId(JsonUtils.getLong(object, "id"));
            entity.setContent(JsonUtils.getString(object, "content"));
            entity.setFloorIndex(JsonUtils.getInt(object, "floor"));
            entity.setPublishTime(JsonUtils.getLong(object, "addTime"));
        }
        return entity;
    }
}
