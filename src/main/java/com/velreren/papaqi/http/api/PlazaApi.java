package com.velreren.papaqi.http.api;

import android.content.Context;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.parser.PlazaParser;

import org.velreren.net.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/** The discover page: topics and materials, each with some of its feeds, a page at a time. */
public class PlazaApi {

	public static void fetchPlazaList(Context context, int page, int pageSize, ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		RequestHelper.get(ApiUrls.getSquareInfoUrl(), params, null, new PlazaParser(), callback);
	}
}
