package com.velreren.papaqi.http.api;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.parser.TopicParser;

import org.velreren.net.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/** Creates a topic (hashtag) of the given type. */
public class TopicApi {

	public static void createTopic(String name, String typeCode, String description, ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hashtagName", name);
		params.put("typeCode", typeCode);
		params.put("hashtagDesc", description);
		RequestHelper.post(ApiUrls.getAddHashtagUrl(), params, null, new TopicParser(), callback);
	}
}
