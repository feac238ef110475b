/*
 * Publishes a composed film as a feed and uploads log text, both as signed POSTs.
 * buildPublishParams turns a FilmEntity into the parameter map, and publishFilm signs and sends it
 * with a ShareParser. uploadLog sends one log string, and uploadLogFile reads a compose log file
 * in chunks, sends each chunk through uploadLog without a callback and then deletes the file.
 */
package com.velreren.papaqi.http.api;

import android.text.TextUtils;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.entity.FeedExtraEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.parser.RawStringParser;
import com.velreren.papaqi.http.parser.ShareParser;
import com.velreren.papaqi.http.url.UrlBuilder;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.IdUtils;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;

import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PublishApi {

	/**
	 * Starts from the map buildCommonParams returns and adds to it, so the film fields are put
	 * after the common ones and win on a shared key; description and tags are optional, and the
	 * content type fields depend on reaction mode.
	 */
	private static Map<String, String> buildPublishParams(FilmEntity film) {
		String pidString = "02023001010000000000";

		Map<String, String> params = UrlBuilder.buildCommonParams();

		params.put("qypid", pidString);

		params.put("fileId", film.getFileId());
		params.put("videoUrl", film.getVideoUrl());

		params.put("needArchive", String.valueOf(film.getNeedArchive()));

		if (!TextUtils.isEmpty(film.getVideoDescription())) {
			params.put("description", film.getVideoDescription());
		}

		// Reaction mode sends a different pair of content type values and adds the material id as
		// mid; the other mode sends no mid.
		if (!film.isReactionMode()) {
			params.put("contentType", "8");
			params.put("contentExtendedType", "8");
		} else {
			params.put("contentType", "105");
			params.put("contentExtendedType", "1");
			params.put("mid", String.valueOf(film.getMaterialId()));
		}

		// Tags go out as two joined strings from IdUtils, one of names and one of ids, and with no
		// tags neither key is sent; getHashTags must not return null here.
		if (film.getHashTags().size() > 0) {
			params.put("tagNames", IdUtils.joinTagNames(film.getHashTags()));
			params.put("tagIds", IdUtils.joinTagIds(film.getHashTags()));
		}

		return params;

	}

	/**
	 * 发布视频
	 */
	public static void publishFilm(FilmEntity film,
			final ResponseCallback<ResponseEntity<FeedExtraEntity>> callback) {

		String url = ApiUrls.PROTOCOL + ApiUrls.getFeedPublishUrl();

		Map<String, String> params = buildPublishParams(film);

		ShareParser parser = new ShareParser();

		Request.Builder<ResponseEntity<FeedExtraEntity>> builder = new Request.Builder<ResponseEntity<FeedExtraEntity>>();

		// No timeout is set on this builder, unlike the other POST calls, so it keeps the
		// builder's default timeouts.
		builder.url(url)
				.parser(parser).method(Request.Method.POST)
				.prepare();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addParam(entry.getKey(), entry.getValue());
		}

		Map<String, String> requests = builder
				.build(ResponseEntity.class).getParams();
		String sign = UrlBuilder.buildSign("POST",
				ApiUrls.getFeedPublishUrl(), requests);

		builder.addParam("sign", sign);

		Request<ResponseEntity<FeedExtraEntity>> request = builder
				.build(ResponseEntity.class);
		request.setEncoding("UTF-8");

		request.sendRequest(callback);

	}

	/**
	 * 上传日志
	 */
	public static void uploadLog(String log,
			ResponseCallback<ResponseEntity> callback) {

		Map<String, String> params = new HashMap<String, String>();

		// add common params
		params.putAll(UrlBuilder.buildCommonParams());
		params.put("log", log);

		RawStringParser parser = new RawStringParser();
		Request.Builder<ResponseEntity> builder = new Request.Builder<ResponseEntity>();
		builder.url(ApiUrls.PROTOCOL + ApiUrls.getRecordLogUrl()).parser(parser)
				.method(Request.Method.POST).timeout(5000, 5000, 5000).prepare();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addParam(entry.getKey(), entry.getValue());
		}

		Map<String, String> requests = builder
				.build(ResponseEntity.class).getParams();
		String sign = UrlBuilder.buildSign("POST", ApiUrls.getRecordLogUrl(),
				requests);

		builder.addParam("sign", sign);

		Request<ResponseEntity> request = builder
				.build(ResponseEntity.class);
		request.setEncoding("UTF-8");

		request.sendRequest(callback);
	}

	/**
	 * 将合成过程中的日志文件上传到服务器上，之后删除该文件
	 */
	public static void uploadLogFile(String sessionId, long feedId,
			String fileId) {

		final String TAG = "FeedPublishRequest";

		try {
			InputStream is = new FileInputStream(
					FileUtils.getComposeLogPath(sessionId));
			// Each read returns at most 800000 bytes, so a 1,700,000-byte log goes out in at least
			// three uploads, each prefixed with the feed and file ids.
			byte[] buffer = new byte[800000];
			int read;
			while ((read = is.read(buffer)) != -1) {

				String message = "**** feedid = " + feedId + " fileid = "
						+ fileId + " ***** " + new String(buffer, 0, read);

				AppLogger.logDebug(TAG, message);

				// A null callback, so the result of each upload is not reported back.
				uploadLog(message, null);
			}

			is.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Runs after the try whether reading succeeded or not, so a log file that failed to read
		// is deleted too.
		FileUtils.deleteFile(FileUtils.getComposeLogPath(sessionId));
	}

}
