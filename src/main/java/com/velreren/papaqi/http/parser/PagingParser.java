/*
 * Builds a TopicListEntity page from a JSON object that holds two topic arrays, a page number and
 * a remaining flag, and returns null when content is null.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.TopicListEntity;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于解析分页信息
 */
public class PagingParser extends BaseParser{

	@Override
	public Object parseBody(final JSONObject content) {

		return parsePaging(content);
	}
	
	public TopicListEntity parsePaging(final JSONObject content) {

		TopicListEntity paging = null;
		if (content != null) {
			paging = new TopicListEntity();
			JSONArray hot = JsonUtils.getJSONArray(content, "second");
			JSONArray rec = JsonUtils.getJSONArray(content, "first");
			// A missing array comes back from TopicSimpleParser as an empty list, so neither topic
			// list is null.
			paging.setRecommendTopics(TopicSimpleParser.parseTopicList(hot));
			paging.setTopics(TopicSimpleParser.parseTopicList(rec));
			paging.setNumber(JsonUtils.getInt(content, "page"));
			// Only 1 means more pages remain; any other value ends paging.
			paging.setRemaining(JsonUtils.getInt(content, "remaining") == 1);
		}

		return paging;
	}
}
