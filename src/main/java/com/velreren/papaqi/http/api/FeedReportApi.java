/*
 * Reports a feed with one signed POST, built the same way as the comment POSTs, and hands the
 * RawStringParser result to the callback.
 */
package com.velreren.papaqi.http.api;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.parser.RawStringParser;
import com.velreren.papaqi.http.url.UrlBuilder;

import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class FeedReportApi {

	/**
	 * 举报动态
	 */
	public static void reportFeed(long feedId, int reportOption,
			final ResponseCallback<ResponseEntity> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("feedId", String.valueOf(feedId));
		// reportOption is sent as its decimal string, so 3 becomes "3"; the common parameters are
		// added next and would replace any key of the same name.
		params.put("reportOption", String.valueOf(reportOption));
		params.putAll(UrlBuilder.buildCommonParams());

		RawStringParser parser = new RawStringParser();

		Request.Builder<ResponseEntity> builder = new Request.Builder<ResponseEntity>();

		builder.url(ApiUrls.PROTOCOL + ApiUrls.getReportFeedUrl()).parser(parser)
				.method(Request.Method.POST)
				.timeout(5000, 5000, 5000)
				.prepare();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addParam(entry.getKey(), entry.getValue());
		}

		// Built once only to read back the parameters that the sign must cover; the request
		// actually sent is the second build.
		Map<String, String> requests = builder
				.build(ResponseEntity.class).getParams();
		String sign = UrlBuilder.buildSign("POST", ApiUrls.getReportFeedUrl(),
				requests);

		builder.addParam("sign", sign);

		Request<ResponseEntity> request = builder
				.build(ResponseEntity.class);
		request.setEncoding("UTF-8");
		request.sendRequest(callback);
	}

}
