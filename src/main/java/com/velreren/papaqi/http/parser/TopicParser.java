/*
 * Wraps TopicSimpleParser.parseTopic as a BaseParser, so that one topic object in a response body
 * becomes a TopicSimpleEntity, or null when content is null.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.TopicSimpleEntity;

import org.json.JSONObject;

/**
 * @see com.velreren.papaqi.http.entity.TopicSimpleEntity
 */
public class TopicParser extends BaseParser {
    @Override
    public Object parseBody(final JSONObject content) {
        return parseTopic(content);
    }

    public TopicSimpleEntity parseTopic(final JSONObject content) {
        TopicSimpleEntity topic = null;
        if (content != null) {
            topic = TopicSimpleParser.parseTopic(content);
        }

        return topic;
    }
}
