package com.velreren.papaqi.http.api;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.feedpublish.VideoFeedPublishManager;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.UploadAccessTokenEntity;
import com.velreren.papaqi.http.parser.UploadAccessTokenParser;
import com.velreren.papaqi.http.url.UrlBuilder;

import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;

import java.util.Map;

public class AuthApi {

	private static final String UPLOAD_TOKEN_PATH = "/upload/ew/token";

	/**
	 * 获取上传凭证: the access token that the upload sdk sends with a file of this upload type.
	 */
	public static void fetchAuthToken(VideoFeedPublishManager.UploadType uploadType,
			ResponseCallback<ResponseEntity<UploadAccessTokenEntity>> callback) {

		Map<String, String> params = UrlBuilder.buildCommonParams();
		params.put("fileType", uploadType == VideoFeedPublishManager.UploadType.MATERIAL_COVER ? "image" : "video");

		Request.Builder<ResponseEntity<UploadAccessTokenEntity>> builder = new Request.Builder<ResponseEntity<UploadAccessTokenEntity>>();
		builder.url(ApiUrls.PROTOCOL + ApiUrls.getApiHost() + UPLOAD_TOKEN_PATH)
				.parser(new UploadAccessTokenParser()).method(Request.Method.POST)
				.timeout(5000, 5000, 5000).prepare();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addParam(entry.getKey(), entry.getValue());
		}

		Map<String, String> requests = builder.build(ResponseEntity.class).getParams();
		builder.addParam("sign", UrlBuilder.buildSign("POST", ApiUrls.getApiHost() + UPLOAD_TOKEN_PATH, requests));

		Request<ResponseEntity<UploadAccessTokenEntity>> request = builder.build(ResponseEntity.class);
		request.setEncoding("UTF-8");
		request.sendRequest(callback);
	}
}
