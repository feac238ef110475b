/*
 * Builds a paged comment list from the payload: the total count, a remaining flag, then hot
 * comments followed by ordinary replies in one list, each marked by its hot flag. parseComment
 * maps one comment object and its author from userInfo. When a replySource object exists, it also
 * maps the quoted comment and that comment's author. A null payload yields an empty
 * ResponseListEntity with no data list set, rather than null.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.CommentEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListParser extends BaseParser {
    @Override
    public Object parseBody(JSONObject object) {
        return parseList(object);
    }

    public ResponseListEntity<CommentEntity> parseList(JSONObject object) {
        ResponseListEntity<CommentEntity> entity = new ResponseListEntity<CommentEntity>();
        if (object != null) {
            int total = JsonUtils.getInt(object, "totalCount");
            entity.setNumber(total);
            int remaining = JsonUtils.getInt(object, "remaining");
            // remaining is a number in the JSON; only the value 1 means more pages remain, so 0 or
            // 2 both give false.
            entity.setRemaining(remaining == 1);
            List<CommentEntity> commentEntities = new ArrayList<CommentEntity>();
            JSONArray hot = JsonUtils.getJSONArray(object, "hot");
            // Hot entries are added before replies, so 2 hot comments and 3 replies give list
            // positions 0-1 marked hot and 2-4 not hot.
            if (hot != null && hot.length() > 0) {
                for (int i = 0; i < hot.length(); i++) {
                    JSONObject comment = JsonUtils.getJSONObject(hot, i);
                    CommentEntity commentEntity = parseComment(comment);
                    commentEntity.setHot(true);
                    commentEntities.add(commentEntity);
                }
            }

            JSONArray replies = JsonUtils.getJSONArray(object, "replies");
            if (replies != null && replies.length() > 0) {
                for (int i = 0; i < replies.length(); i++) {
                    JSONObject comment = JsonUtils.getJSONObject(replies, i);
                    CommentEntity commentEntity = parseComment(comment);
                    commentEntity.setHot(false);
                    commentEntities.add(commentEntity);
                }
            }

            entity.setDataList(commentEntities);
        }
        return entity;
    }


    /**
     * Each array element is passed here as it comes, so the method expects a comment object and
     * writes every field without a presence check on the object itself.
     */
    private CommentEntity parseComment(JSONObject object) {
        CommentEntity entity = new CommentEntity();
        entity.setCommentId(JsonUtils.getLong(object, "id"));
        entity.setContent(JsonUtils.getString(object, "content"));
        entity.setFloorIndex(JsonUtils.getInt(object, "floor"));
        entity.setLikeCount(JsonUtils.getInt(object, "likes"));
        entity.setAgree(JsonUtils.getBoolean(object, "agree", false));
        entity.setPublishTime(JsonUtils.getLong(object, "addTime"));

        // dt is stored separately from the absolute addTime value read just above.
        entity.setPublishTimeToCurrentDelta(JsonUtils.getLong(object, "dt"));
        entity.setFeedId(JsonUtils.getLong(object, "mainContentId"));
        entity.setStatus(JsonUtils.getInt(object, "status"));
        JSONObject userInfo = JsonUtils.getJSONObject(object, "userInfo");
        entity.setUid(JsonUtils.getLong(userInfo, "uid"));
        entity.setUserName(JsonUtils.getString(userInfo, "uname"));
        entity.setUserIcon(JsonUtils.getString(userInfo, "icon"));

        // replyId is read even when replySource is absent, so a comment can carry a quoted id with
        // no quoted content or author.
        entity.setQuotedId(JsonUtils.getLong(object, "replyId"));
        JSONObject quoteObject = JsonUtils.getJSONObject(object, "replySource");
        if (quoteObject != null) {
            entity.setQuotedContent(JsonUtils.getString(quoteObject, "content"));
            entity.setQuotedPublishTime(JsonUtils.getLong(quoteObject, "addTime"));
            entity.setQuotedPublishTimeToCurrentDelta(JsonUtils.getLong(quoteObject, "dt"));
            entity.setQuotedStatus(JsonUtils.getInt(quoteObject, "status"));
            JSONObject quoteUserInfo = JsonUtils.getJSONObject(quoteObject, "userInfo");
            entity.setQuotedUid(JsonUtils.getLong(quoteUserInfo, "uid"));
            entity.setQuotedUserIcon(JsonUtils.getString(quoteUserInfo, "icon"));
            entity.setQuotedUserName(JsonUtils.getString(quoteUserInfo, "uname"));
        }

        return entity;
    }


}
