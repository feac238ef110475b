package com.velreren.papaqi.http.api;

import android.content.Context;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.parser.RawStringParser;

import org.velreren.net.callback.ResponseCallback;

import java.util.HashMap;

/** The common settings that the server hands the app at start and after login. */
public class ConfigApi {

	public static void fetchConfig(Context context, ResponseCallback<ResponseEntity> callback) {
		RequestHelper.get(ApiUrls.getCommonConfigUrl(), new HashMap<String, String>(), null,
				new RawStringParser(), callback);
	}
}
