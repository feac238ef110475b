/*
 * Builds a paged list of comment notifications from the payload's events array. Each event is
 * flattened into one CommentMessageEntity covering the acting user, the comment, the feed it
 * belongs to and the quoted reply. The total comes from num, and items keep the array's order. A
 * null payload yields an empty entity with no data list set.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.CommentMessageEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentMessageListParser extends BaseParser {
    @Override
    public Object parseBody(JSONObject object) {
        return parseList(object);
    }

    public ResponseListEntity<CommentMessageEntity> parseList(JSONObject object) {
        ResponseListEntity<CommentMessageEntity> entity = new ResponseListEntity<CommentMessageEntity>();
        if (object != null) {
            int total = JsonUtils.getInt(object, "num");
            entity.setNumber(total);
            int remaining = JsonUtils.getInt(object, "remaining");
            // Only a remaining value of 1 sets the flag; any other number means no further pages.
            entity.setRemaining(remaining == 1);
            List<CommentMessageEntity> commentMessageEntities = new ArrayList<CommentMessageEntity>();
            // Items are read from events and added in array order; none of them is marked hot.
            JSONArray hot = JsonUtils.getJSONArray(object, "events");
            if (hot != null && hot.length() > 0) {
                for (int i = 0; i < hot.length(); i++) {
                    JSONObject item = JsonUtils.getJSONObject(hot, i);
                    CommentMessageEntity commentMessageEntity = new CommentMessageEntity();
                    // msgId is kept as a string, while the comment, feed and user ids are read as
                    // longs.
                    commentMessageEntity.setMsgId(JsonUtils.getString(item, "msgId"));
                    commentMessageEntity.setPublishTime(JsonUtils.getLong(item, "timestamp"));
                    commentMessageEntity.setPublishTimeToCurrentDelta(JsonUtils.getLong(item, "dt"));
                    commentMessageEntity.setUid(JsonUtils.getLong(item, "uid"));
                    commentMessageEntity.setUserIcon(JsonUtils.getString(item, "icon"));
                    commentMessageEntity.setUserName(JsonUtils.getString(item, "name"));
                    commentMessageEntity.setCommentId(JsonUtils.getLong(item, "commentId"));
                    commentMessageEntity.setContent(JsonUtils.getString(item, "commentContent"));
                    commentMessageEntity.setStatus(JsonUtils.getInt(item, "commentStatus"));
                    commentMessageEntity.setFeedId(JsonUtils.getLong(item, "feedId"));
                    commentMessageEntity.setFeedUid(JsonUtils.getLong(item, "feedUid"));
                    commentMessageEntity.setFeedStatus(JsonUtils.getInt(item, "feedStatus"));
                    commentMessageEntity.setFeedThumbnail(JsonUtils.getString(item, "thumbnail"));
                    // Quoted-reply fields sit flat on the event under reply-prefixed keys, not
                    // inside a nested replySource object as in the comment list.
                    commentMessageEntity.setQuotedId(JsonUtils.getLong(item, "replyId"));
                    commentMessageEntity.setQuotedContent(JsonUtils.getString(item, "replyContent"));
                    commentMessageEntity.setQuotedStatus(JsonUtils.getInt(item, "replyStatus"));
                    commentMessageEntity.setQuotedUid(JsonUtils.getLong(item, "replyUid"));
                    commentMessageEntity.setQuotedUserIcon(JsonUtils.getString(item, "replyUIcon"));
                    commentMessageEntity.setQuotedUserName(JsonUtils.getString(item, "replyUName"));
                    commentMessageEntities.add(commentMessageEntity);
                }
            }
            entity.setDataList(commentMessageEntities);
        }
        return entity;
    }
}
