/*
 * Sends requests and wraps their callbacks so that failures are logged before they reach the
 * caller. send is the shared exit point: get builds a signed GET, post builds a signed POST, and
 * both pass their request to send, which returns an EntityHolder for it.
 */
package com.velreren.papaqi.http.api;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.entity.EntityHolder;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.url.UrlBuilder;
import com.velreren.papaqi.utils.AppLogger;

import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.error.NetworkFailure;

import java.util.Map;

public class RequestHelper {

	private static final String TAG = RequestHelper.class.getSimpleName();

	public static <M> EntityHolder send(Request<M> request,
			final ResponseCallback<M> callback) {
		// Forwards both outcomes to callback and accepts a null callback, in which case the result
		// is dropped after any logging.
		ResponseCallback<M> intercepter = new ResponseCallback<M>() {

			@Override
			public void onResponse(M response) {
				if (null != callback)
					callback.onResponse(response);
			}

			@Override
			public void onErrorResponse(NetworkFailure e) {
				String message = "onErrorResponse e = " + e;

				// networkResponse may be null, so the response text and status code are added to
				// the message only when it is present.
				if (null != e.networkResponse) {
					message = message + ", networkResponse = "
							+ e.networkResponse.toString() + ", statusCode = "
							+ e.networkResponse.statusCode;
				}

				AppLogger.logWarn(TAG, message);

				if (null != callback)
					callback.onErrorResponse(e);
			}
		};

		AppLogger.logDebug(TAG, "sendRequest ", request.getUrl());
		request.sendRequest(intercepter);

		return new EntityHolder(request);
	}

	/**
	 * A signed GET of the path (an ApiUrls address without the protocol) with the common
	 * parameters.
	 */
	@SuppressWarnings("unchecked")
	public static EntityHolder get(String path, Map<String, String> params, Object tag,
			ResponseConverter<?> parser, ResponseCallback callback) {
		Request request = new Request.Builder()
				.url(UrlBuilder.buildSignedUrl(path, params)).method(Request.Method.GET)
				.tag(tag).parser(parser).prepare()
				.build(ResponseEntity.class);
		return send(request, callback);
	}

	/**
	 * A signed POST of the path with the common parameters, as CommentApi sends them: the sign
	 * covers every parameter and is added last.
	 */
	@SuppressWarnings("unchecked")
	public static EntityHolder post(String path, Map<String, String> params, Object tag,
			ResponseConverter<?> parser, ResponseCallback callback) {
		// The caller's map is changed in place: the common parameters are added to it and replace
		// any entries with the same keys, so the map must be mutable.
		params.putAll(UrlBuilder.buildCommonParams());
		Request.Builder builder = new Request.Builder();
		builder.url(ApiUrls.PROTOCOL + path).parser(parser).method(Request.Method.POST)
				.tag(tag).timeout(5000, 5000, 5000).prepare();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addParam(entry.getKey(), entry.getValue());
		}
		// Read back before sign is added, so the sign covers every parameter except itself.
		Map<String, String> signed = builder.build(ResponseEntity.class).getParams();
		builder.addParam("sign", UrlBuilder.buildSign("POST", path, signed));
		Request request = builder.build(ResponseEntity.class);
		request.setEncoding("UTF-8");
		return send(request, callback);
	}
}
