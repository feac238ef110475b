/*
 * Sends the comment requests to the server: listing a feed's comments, adding, deleting, liking,
 * unliking and reporting a comment, and listing comment events. The two list calls put their
 * parameters into a signed GET URL from UrlBuilder.buildSignedUrl and pass the request to
 * RequestHelper.send, which returns an EntityHolder for it. The five POST calls share one
 * sequence. They add the common parameters, copy every parameter onto a Request.Builder and build
 * once to read the parameters back. They then sign those with the method and the URL path, add the
 * result as "sign", build again and send. Each call gets its own parser, which decides the shape
 * of the result handed to the callback.
 */
package com.velreren.papaqi.http.api;

import android.text.TextUtils;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.entity.CommentEntity;
import com.velreren.papaqi.http.entity.CommentMessageEntity;
import com.velreren.papaqi.http.entity.EntityHolder;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.http.parser.CommentListParser;
import com.velreren.papaqi.http.parser.CommentMessageListParser;
import com.velreren.papaqi.http.parser.CommentParser;
import com.velreren.papaqi.http.parser.RawStringParser;
import com.velreren.papaqi.http.url.UrlBuilder;

import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class CommentApi {
	/**
	 * 获取评论列表
	 */
	public static EntityHolder getComments(
			long feedId,
			long lastId,
			final ResponseCallback<ResponseEntity<ResponseListEntity<CommentEntity>>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("feedId", String.valueOf(feedId));
		// A lastId of 0 means the first page, so the cursor is left out: feedId 12 with lastId 0
		// sends only feedId=12, while lastId 57 also sends lastId=57.
		if (lastId != 0) {
			params.put("lastId", String.valueOf(lastId));
		}

		String url = UrlBuilder
				.buildSignedUrl(ApiUrls.getCommentsUrl(), params);

		CommentListParser parser = new CommentListParser();

		Request<ResponseEntity<ResponseListEntity<CommentEntity>>> request = new Request.Builder<ResponseEntity<ResponseListEntity<CommentEntity>>>()
				.url(url).method(Request.Method.GET).parser(parser).prepare()
				.build(ResponseEntity.class);

		// Returns at once with a holder for the request; the parsed response reaches listener
		// later, after RequestHelper has logged any error.
		return RequestHelper.send(request, listener);

	}

	/**
	 * 添加评论
	 */
	public static void addComment(final long feedId, final long replyId,
			final String text,
			final ResponseCallback<ResponseEntity<CommentEntity>> callback) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("feedId", String.valueOf(feedId));
		params.put("text", text);
		params.put("appId", "50");
		// A replyId of 0 posts a comment that answers no other comment; any other value is sent as
		// replyId.
		if (replyId != 0) {
			params.put("replyId", String.valueOf(replyId));
		}

		// putAll runs after the values above, so a common parameter with the same key would
		// replace the value set for it.
		params.putAll(UrlBuilder.buildCommonParams());

		CommentParser parser = new CommentParser();

		Request.Builder<ResponseEntity<CommentEntity>> builder = new Request.Builder<ResponseEntity<CommentEntity>>();

		// The request URL carries ApiUrls.PROTOCOL, while buildSign below is given only the path
		// from getPublishCommentUrl; both must name the same address.
		builder.url(ApiUrls.PROTOCOL + ApiUrls.getPublishCommentUrl())
				.parser(parser).method(Request.Method.POST)
				.timeout(5000, 5000, 5000)
				.prepare();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addParam(entry.getKey(), entry.getValue());
		}

		// This first build exists only to read the parameters back as the request holds them, so
		// the sign is computed over exactly what will be sent.
		Map<String, String> requests = builder
				.build(ResponseEntity.class).getParams();
		String sign = UrlBuilder.buildSign("POST",
				ApiUrls.getPublishCommentUrl(), requests);

		// The sign is added after the parameters were read, so it is not part of its own input; a
		// parameter added after this line would go out unsigned.
		builder.addParam("sign", sign);

		Request<ResponseEntity<CommentEntity>> request = builder
				.build(ResponseEntity.class);
		request.setEncoding("UTF-8");

		// Sent directly rather than through RequestHelper.send, so no warning is logged here on
		// failure and no EntityHolder is returned.
		request.sendRequest(callback);
	}

	/**
	 * 删除评论
	 */
	public static void deleteComment(final long commentId,
			final long commentUid,
			final ResponseCallback<ResponseEntity> callback) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("commentId", String.valueOf(commentId));
		params.put("commentUid", String.valueOf(commentUid));
		// Both the comment id and its author's id are sent; the reply is handled by
		// RawStringParser rather than a comment entity parser.
		params.putAll(UrlBuilder.buildCommonParams());

		RawStringParser parser = new RawStringParser();

		Request.Builder<ResponseEntity> builder = new Request.Builder<ResponseEntity>();

		builder.url(ApiUrls.PROTOCOL + ApiUrls.getDeleteCommentUrl())
				.parser(parser).method(Request.Method.POST)
				.timeout(5000, 5000, 5000)
				.prepare();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addParam(entry.getKey(), entry.getValue());
		}

		Map<String, String> requests = builder
				.build(ResponseEntity.class).getParams();
		String sign = UrlBuilder.buildSign("POST",
				ApiUrls.getDeleteCommentUrl(), requests);

		builder.addParam("sign", sign);

		Request<ResponseEntity> request = builder
				.build(ResponseEntity.class);
		request.setEncoding("UTF-8");
		request.sendRequest(callback);

	}

	/**
	 * 点赞某条评论
	 */
	public static void likeComment(final long commentId,
			final ResponseCallback<ResponseEntity> callback) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("commentId", String.valueOf(commentId));
		// The same fixed appId value as in addComment; unlikeComment sends it too, while
		// deleteComment and reportComment do not.
		params.put("appId", "50");
		params.putAll(UrlBuilder.buildCommonParams());

		RawStringParser parser = new RawStringParser();

		Request.Builder<ResponseEntity> builder = new Request.Builder<ResponseEntity>();

		builder.url(ApiUrls.PROTOCOL + ApiUrls.getLikeCommentUrl())
				.parser(parser).method(Request.Method.POST)
				.timeout(5000, 5000, 5000)
				.prepare();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addParam(entry.getKey(), entry.getValue());
		}

		Map<String, String> requests = builder
				.build(ResponseEntity.class).getParams();
		String sign = UrlBuilder.buildSign("POST", ApiUrls.getLikeCommentUrl(),
				requests);

		builder.addParam("sign", sign);

		Request<ResponseEntity> request = builder
				.build(ResponseEntity.class);
		request.setEncoding("UTF-8");

		request.sendRequest(callback);
	}

	/**
	 * 取消点赞某条评论
	 */
	public static void unlikeComment(final long commentId,
			final ResponseCallback<ResponseEntity> callback) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("commentId", String.valueOf(commentId));
		params.put("appId", "50");
		params.putAll(UrlBuilder.buildCommonParams());

		RawStringParser parser = new RawStringParser();

		Request.Builder<ResponseEntity> builder = new Request.Builder<ResponseEntity>();

		builder.url(ApiUrls.PROTOCOL + ApiUrls.getCancelLikeCommentUrl())
				.parser(parser).method(Request.Method.POST)
				.timeout(5000, 5000, 5000)
				.prepare();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addParam(entry.getKey(), entry.getValue());
		}

		Map<String, String> requests = builder
				.build(ResponseEntity.class).getParams();
		String sign = UrlBuilder.buildSign("POST",
				ApiUrls.getCancelLikeCommentUrl(), requests);

		builder.addParam("sign", sign);

		Request<ResponseEntity> request = builder
				.build(ResponseEntity.class);
		request.setEncoding("UTF-8");

		request.sendRequest(callback);

	}

	/**
	 * 举报某条评论
	 */
	public static void reportComment(final long commentId,
			final String reason, final String otherReason,
			final ResponseCallback<ResponseEntity> callback) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("commentId", String.valueOf(commentId));
		params.put("reason", reason);
		// TextUtils.isEmpty is true for both null and "", so otherReason is sent only when it has
		// text, whereas reason is always put.
		if (!TextUtils.isEmpty(otherReason)) {
			params.put("otherReason", otherReason);
		}
		params.putAll(UrlBuilder.buildCommonParams());

		RawStringParser parser = new RawStringParser();

		Request.Builder<ResponseEntity> builder = new Request.Builder<ResponseEntity>();

		builder.url(ApiUrls.PROTOCOL + ApiUrls.getReportCommentUrl())
				.parser(parser).method(Request.Method.POST)
				.timeout(5000, 5000, 5000)
				.prepare();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addParam(entry.getKey(), entry.getValue());
		}

		Map<String, String> requests = builder
				.build(ResponseEntity.class).getParams();
		String sign = UrlBuilder.buildSign("POST",
				ApiUrls.getReportCommentUrl(), requests);

		builder.addParam("sign", sign);

		Request<ResponseEntity> request = builder
				.build(ResponseEntity.class);
		request.setEncoding("UTF-8");

		request.sendRequest(callback);

	}

	/**
	 * 获取评论事件列表
	 */
	public static EntityHolder getCommentMessages(
			String lastMsgId,
			final ResponseCallback<ResponseEntity<ResponseListEntity<CommentMessageEntity>>> listener) {

		Map<String, String> params = new HashMap<String, String>();
		// With a null or empty lastMsgId no cursor is sent; num fixes the page size at 20 on every
		// call.
		if (!TextUtils.isEmpty(lastMsgId))
			params.put("lastMsgId", lastMsgId);
		params.put("num", "20");

		String signedUrl = UrlBuilder.buildSignedUrl(
				ApiUrls.getCommentEventsUrl(), params);

		CommentMessageListParser parser = new CommentMessageListParser();

		Request<ResponseEntity<ResponseListEntity<CommentMessageEntity>>> request = new Request.Builder<ResponseEntity<ResponseListEntity<CommentMessageEntity>>>()
				.url(signedUrl).method(Request.Method.GET)
				.parser(parser).prepare()
				.build(ResponseEntity.class);

		return RequestHelper.send(request, listener);
	}

}
