package com.velreren.papaqi.http.api;

import android.content.Context;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.parser.RawStringParser;

import org.velreren.net.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/** Likes a feed (an entity) for the user, or takes the like back. */
public class EntityApi {

	public static void favorEntity(Context context, long entityId, long uid,
			ResponseCallback<ResponseEntity<String>> callback) {
		RequestHelper.post(ApiUrls.getLikeUrl(), params(entityId, uid), null, new RawStringParser(), callback);
	}

	public static void unfavorEntity(Context context, long entityId, long uid,
			ResponseCallback<ResponseEntity<String>> callback) {
		RequestHelper.post(ApiUrls.getCancelLikeUrl(), params(entityId, uid), null, new RawStringParser(),
				callback);
	}

	private static Map<String, String> params(long entityId, long uid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("feedId", String.valueOf(entityId));
		params.put("uid", String.valueOf(uid));
		return params;
	}
}
