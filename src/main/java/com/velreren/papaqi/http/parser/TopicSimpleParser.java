/*
 * Static helpers that map topic JSON objects to TopicSimpleEntity, either one at a time or for a
 * whole array; the paging, search and single-topic parsers use them.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.TopicSimpleEntity;
import com.velreren.papaqi.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicSimpleParser {
    
    /**
     * 解析特定话题
     */
    public static TopicSimpleEntity parseTopic(final JSONObject content) {
        TopicSimpleEntity topic = null;
        if (content != null) {
            topic = new TopicSimpleEntity();
            topic.setTopicDesc(JsonUtils.getString(content, "hashtagDesc"));
            topic.setTopicId(JsonUtils.getInt(content, "feedNum"));
            topic.setCreateTime(JsonUtils.getLong(content, "id"));
            topic.setTopicName(JsonUtils.getString(content, "hashtagName"));
        }
        
        return topic;
    }
    
    /**
     * 解析话题列表
     */
    public static List<TopicSimpleEntity> parseTopicList(final JSONArray array){
        List<TopicSimpleEntity> entities = new ArrayList<TopicSimpleEntity>();
        // A missing or empty array yields Collections.emptyList(), which is immutable, so callers
        // must copy it before adding topics.
        if (array != null && array.length() > 0) {
            for (int i= 0, count = array.length(); i < count; i++) {
                // If JsonUtils gives null for an element, parseTopic returns null and that null is
                // added, which keeps list positions aligned with the array.
                entities.add(parseTopic(JsonUtils.getJSONObject(array, i)));
            }
        } else {
            entities = Collections.emptyList();
        }
        
        return entities;
    }
}
