/*
 * Parses a search response into a TopicPageEntity that holds the search term, the matched topics
 * and their count; null content gives null.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.TopicPageEntity;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultParser extends  BaseParser {

    @Override
    public Object parseBody(final JSONObject content) {
        return parseSearchResult(content);
    }

    /**
     * 解析搜索结果中话题
     */
    public TopicPageEntity parseSearchResult(final JSONObject content) {
        TopicPageEntity topicPage = null;
        if (content != null) {
            topicPage = new TopicPageEntity();
            topicPage.setName(JsonUtils.getString(content, "search"));
            JSONArray list = JsonUtils.getJSONArray(content, "list");
            topicPage.setTopics(TopicSimpleParser.parseTopicList(list));
            // The count is the raw array length, so it also counts any element that parsed to a
            // null topic; a missing list gives 0.
            topicPage.setCount(list!=null ? list.length() : 0);
        }

        return topicPage;
    }

}
