package com.velreren.papaqi.http.api;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.parser.PagingParser;
import com.velreren.papaqi.http.parser.SearchResultParser;
import com.velreren.papaqi.http.parser.TopicParser;

import org.velreren.net.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/** Creates a topic (hashtag) of the given type; lists the recommended topics and those matching a keyword. */
public class TopicApi {

	public static void createTopic(String name, String typeCode, String description, ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hashtagName", name);
		params.put("typeCode", typeCode);
		params.put("hashtagDesc", description);
		RequestHelper.post(ApiUrls.getAddHashtagUrl(), params, null, new TopicParser(), callback);
	}

	public static void fetchAutoRecommend(int page, int pageSize, ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		RequestHelper.get(ApiUrls.getAutoRecommendUrl(), params, null, new PagingParser(), callback);
	}

	public static void fetchAutoSuggestion(String keyword, ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		RequestHelper.get(ApiUrls.getAutoSuggestionUrl(), params, null, new SearchResultParser(), callback);
	}
}
