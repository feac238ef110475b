package com.velreren.papaqi.http.api;

import com.velreren.papaqi.http.entity.EntityHolder;
import com.velreren.papaqi.utils.AppLogger;

import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

/**
 * Sends requests through a wrapper callback so every network failure is logged here before the
 * caller sees it.
 */
public class RequestHelper {

	private static final String TAG = RequestHelper.class.getSimpleName();

	public static <M> EntityHolder send(Request<M> request,
			final ResponseCallback<M> callback) {
		// The wrapper forwards to the caller's callback only when one was given, so a null
		// callback still sends the request and still logs errors.
		ResponseCallback<M> intercepter = new ResponseCallback<M>() {

			@Override
			public void onResponse(M response) {
				if (null != callback)
					callback.onResponse(response);
			}

			@Override
			public void onErrorResponse(NetworkFailure e) {
				String message = "onErrorResponse e = " + e;

				// A failure may carry no HTTP response, for example when the connection itself
				// failed, so status details are appended only when present.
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

		// The holder wraps the request that has already been sent, so callers get it back after
		// dispatch, not before.
		return new EntityHolder(request);
	}
}
