/*
 * Fetches feed lists and a single feed's details with signed GET requests, and deletes a feed with
 * a signed POST. The four list methods differ only in the URL and the parameters they build; each
 * passes its signed URL to fetchFeeds, which attaches a FeedListParser and sends through
 * RequestHelper.send. getFeedDetail builds its own GET with a FeedDetailParser and the caller's
 * tag. deleteFeed follows the same sequence as the comment POSTs: build, read back, sign, rebuild.
 */
package com.velreren.papaqi.http.api;

import android.content.Context;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.entity.DeleteFeedResponseEntity;
import com.velreren.papaqi.http.entity.EntityHolder;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.http.parser.DeleteFeedParser;
import com.velreren.papaqi.http.parser.FeedDetailParser;
import com.velreren.papaqi.http.parser.FeedListParser;
import com.velreren.papaqi.http.url.UrlBuilder;
import com.velreren.papaqi.login.LoginManager;

import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class FeedApi {

	/**
	 * Expects url to be signed already: it adds no parameters, builds a GET with a new
	 * FeedListParser and returns the holder that RequestHelper.send gives back.
	 */
	private static EntityHolder fetchFeeds(
			Context context,
			String url,
			String tag,
			final ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> listener) {

		FeedListParser parser = new FeedListParser();

		Request<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> request = new Request.Builder<ResponseEntity<ResponseListEntity<FeedDetailEntity>>>()
				.url(url).method(Request.Method.GET)
				.parser(parser).prepare()
				.build(ResponseEntity.class);

		return RequestHelper.send(request, listener);

	}

	public static EntityHolder getFeedList(
			Context context,
			long lastFeedId,
			int fetchType,
			String tag,
			final ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> listener) {

		Map<String, String> params = new HashMap<String, String>();
		// The owner is always the logged-in user's id here, unlike getUserFeeds and
		// getUserFeedsPage, where the caller passes it.
		params.put("owner", LoginManager.getUserId());

		// add params
		params.put("num", String.valueOf(10));
		// A lastFeedId of 0 marks the first page, so no feedId is sent; fetchType is sent
		// unchanged as upOrDown.
		if (lastFeedId != 0) {
			params.put("feedId", String.valueOf(lastFeedId));
		}
		params.put("upOrDown", String.valueOf(fetchType));

		String url = UrlBuilder.buildSignedUrl(ApiUrls.getFollowFeedsUrl(),
				params);

		return fetchFeeds(context, url, tag, listener);

	}

	/**
	 * 查询动态（用户页面）
	 */
	public static EntityHolder getUserFeeds(
			Context context,
			long lastFeedId,
			int fetchType,
			int size,
			boolean firstPage,
			String owner,
			String tag,
			final ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> listener) {

		Map<String, String> params = new HashMap<String, String>();

		// add params
		params.put("num", String.valueOf(size));

		// Paging is decided by firstPage, not by lastFeedId: with firstPage false, feedId is sent
		// even when lastFeedId is 0.
		if (!firstPage) {
			params.put("feedId", String.valueOf(lastFeedId));
		}
		params.put("upOrDown", String.valueOf(fetchType));
		params.put("owner", owner);

		String url = UrlBuilder.buildSignedUrl(ApiUrls.getUserFeedsUrl(),
				params);

		return fetchFeeds(context, url, tag, listener);

	}

	/**
	 * 查询喜欢的视频列表（用户页面）
	 */
	public static EntityHolder getUserFeedsPage(
			Context context,
			String owner,
			int size,
			int upOrDown,
			long lastFeedId,
			boolean firstPage,
			String tag,
			final ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> listener) {

		Map<String, String> params = new HashMap<String, String>();

		// add params
		params.put("num", String.valueOf(size));

		if (!firstPage) {
			params.put("feedId", String.valueOf(lastFeedId));
		}
		params.put("upOrDown", String.valueOf(upOrDown));
		params.put("owner", owner);

		// Same parameters as getUserFeeds, sent to the liked-feeds URL instead, with size and
		// upOrDown in a different argument order.
		String signedUrl = UrlBuilder.buildSignedUrl(ApiUrls.getLikeFeedsUrl(),
				params);

		return fetchFeeds(context, signedUrl, tag, listener);

	}

	/**
	 * 获取推荐动态信息
	 */
	public static EntityHolder getRecommendFeeds(
			Context context,
			int fetchType,
			String tag,
			final ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> listener) {

		Map<String, String> params = new HashMap<String, String>();

		// add params
		params.put("num", String.valueOf(10));

		// Neither owner nor cursor is sent, only the fixed count of 10 and the direction.
		params.put("upOrDown", String.valueOf(fetchType));

		String signedUrl = UrlBuilder.buildSignedUrl(ApiUrls.getRecomFeedsUrl(),
				params);

		return fetchFeeds(context, signedUrl, tag, listener);

	}

	/**
	 * 获取动态详细信息
	 */
	public static EntityHolder getFeedDetail(
			Context context,
			String feedId,
			String tag,
			final ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> listener) {

		Map<String, String> params = new HashMap<String, String>();

		params.put("feedId", feedId);

		String signedUrl = UrlBuilder.buildSignedUrl(
				ApiUrls.getFeedDetailUrl(), params);

		FeedDetailParser parser = new FeedDetailParser();

		// Unlike fetchFeeds, this request carries the caller's tag and parses with
		// FeedDetailParser, although the result type is the same list wrapper.
		Request<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> request = new Request.Builder<ResponseEntity<ResponseListEntity<FeedDetailEntity>>>()
				.url(signedUrl).method(Request.Method.GET).tag(tag)
				.parser(parser).prepare()
				.build(ResponseEntity.class);
		return RequestHelper.send(request, listener);
	}

	/**
	 * 删除动态
	 */
	public static void deleteFeed(
			Context context,
			long feedId,
			String tag,
			final ResponseCallback<ResponseEntity<DeleteFeedResponseEntity>> callback) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("feedId", String.valueOf(feedId));
		params.putAll(UrlBuilder.buildCommonParams());

		DeleteFeedParser parser = new DeleteFeedParser();

		Request.Builder<ResponseEntity<DeleteFeedResponseEntity>> builder = new Request.Builder<ResponseEntity<DeleteFeedResponseEntity>>();

		// buildSign below gets getDeleteFeedUrl without PROTOCOL, so both calls must use the same
		// address.
		builder.url(ApiUrls.PROTOCOL + ApiUrls.getDeleteFeedUrl()).parser(parser)
				.tag(tag).method(Request.Method.POST)
				.timeout(5000, 5000, 5000)
				.prepare();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addParam(entry.getKey(), entry.getValue());
		}

		Map<String, String> requests = builder
				.build(ResponseEntity.class).getParams();
		String sign = UrlBuilder.buildSign("POST", ApiUrls.getDeleteFeedUrl(),
				requests);

		// Added after the read-back, so the sign covers every other parameter but not itself.
		builder.addParam("sign", sign);

		Request<ResponseEntity<DeleteFeedResponseEntity>> request = builder
				.build(ResponseEntity.class);
		request.setEncoding("UTF-8");

		request.sendRequest(callback);

	}
}
