package com.velreren.papaqi.http.api;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.parser.MaterialIdParser;
import com.velreren.papaqi.http.url.UrlBuilder;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;

import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;

import java.util.Map;

public class FilmShareApi {

	/**
	 * 发布素材: the uploaded material video and cover of the film; the reply is the material id.
	 */
	public static void submitMaterialShare(FilmEntity film, ResponseCallback<ResponseEntity<Long>> callback) {
		Map<String, String> params = UrlBuilder.buildCommonParams();
		params.put("description", film.getMaterialDescription() != null ? film.getMaterialDescription() : "");
		params.put("videoUrl", film.getMaterialVideoShareUrl());
		params.put("videoFileId", film.getMaterialVideoFileId());
		params.put("picUrl", film.getMaterialCoverShareUrl());
		params.put("picFileId", film.getMaterialCoverFileId());
		params.put("needArchive", String.valueOf(film.isNeedMaterialArchive()));
		post(ApiUrls.getMaterialPublishVideoUrl(), params, callback);
	}

	/**
	 * 按视频id发布素材: a video that is already on the server, by its qipu id.
	 */
	public static void submitDescription(String tvId, String description, ResponseCallback<ResponseEntity<Long>> callback) {
		Map<String, String> params = UrlBuilder.buildCommonParams();
		params.put("qipuId", tvId);
		params.put("description", description != null ? description : "");
		post(ApiUrls.getMaterialPublishQipuIdVideoUrl(), params, callback);
	}

	private static void post(String url, Map<String, String> params, ResponseCallback<ResponseEntity<Long>> callback) {
		Request.Builder<ResponseEntity<Long>> builder = new Request.Builder<ResponseEntity<Long>>();
		builder.url(ApiUrls.PROTOCOL + url).parser(new MaterialIdParser())
				.method(Request.Method.POST).timeout(5000, 5000, 5000).prepare();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addParam(entry.getKey(), entry.getValue());
		}

		Map<String, String> requests = builder.build(ResponseEntity.class).getParams();
		builder.addParam("sign", UrlBuilder.buildSign("POST", url, requests));

		Request<ResponseEntity<Long>> request = builder.build(ResponseEntity.class);
		request.setEncoding("UTF-8");
		request.sendRequest(callback);
	}
}
