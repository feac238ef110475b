/*
 * A web view that drives third-party login and binding pages and catches their callback redirects.
 * startLogin posts login parameters, and startBind loads the bind page. Every redirect passes
 * through the client set in init. Known callback addresses are re-requested natively with the
 * page's cookies and the parsed result goes to the login or bind listener, while other addresses
 * load in place. Listeners must be set first, because their getters throw when unset.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.JsonResponseParser;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.net.PassportParams;
import com.iqiyi.passportsdk.thirdparty.login2.ThirdPartyLoginParser;
import com.iqiyi.passportsdk.thirdparty.login2.ThirdPartyTokenParser;
import com.iqiyi.passportsdk.utils.PassportUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * [功能]WebView实现的第三方登录控件，需要主动调用{@link #startLogin(int)}
 */
public class ThirdpartyWebView extends EzWebView {
	private LoginActionListener loginCallback;
	private ThirdPartyStateListener bindCallback;

	/**
	 * Set by startBind and passed to the token parser when the bind callback returns, so it holds
	 * the last bind source.
	 */
	private int loginType;

	public ThirdpartyWebView(Context context) {
		super(context);
		init();
	}

	public ThirdpartyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThirdpartyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs after EzWebView's setup and replaces its WebViewClient. Ordinary links still load in
	 * place, but callback addresses are intercepted.
	 */
	private void init() {
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				if (urlContains(url, "passport.video.example/apis/thirdparty/callback.action")
						|| urlContains(url, "passport.stream.example/apis/thirdparty/pps_oauth_callback.action")
						|| urlContains(url, "passport.video.example/apis/thirdparty/facebook_callback.action")
						|| urlContains(url, "passport.video.example/oauth/callback.php")
						|| urlContains(url, "i.stream.example/oauth/iqiyi_oauth_callback.php")
						|| urlContains(url, "passport.video.example/oauth/closepage.php")) {
					// For login callbacks, onStart fires first. Then the same address, with the
					// app version appended and the WebView's cookies sent as the Cookie header, is
					// fetched again and the body is dispatched by its result code.
					getThirdpartyLoginCallback().onStart();
					HashMap<String, String> headers = new HashMap<String, String>();
					String cookie = CookieManager.getInstance().getCookie(url);
					cookie = PassportUtils.toStr(cookie, "");
					headers.put("Cookie", cookie);
					HttpRequestBuilder.of(String.class)//
							.setUrl(PassportParams.appendAppVersion(url))//
							.setHeaders(headers)//
							.setParser(new StringResponseParser())//
							.setConnectTimeout(1)//
							.build()//
							.send(new ResponseCallback() {

								@Override
								public void onSuccess(Object response) {
									handleResponse((String) response);
								}

								public void handleResponse(String value) {
									UserInfo.LoginResponse response = new ThirdPartyLoginParser().parseLoginResponse(value);
									ThirdPartyResultHandler.dispatchResultCode(response.code, response.msg, getThirdpartyLoginCallback());
								}

								@Override
								public void onFailure(Object error) {
									getThirdpartyLoginCallback().onFailure();
								}
							});
				} else if (urlContains(url, "passport.video.example/sns/oauthcallback.php")) {
					// The bind callback is fetched without the app version. Success is reported
					// only when the token parser returns A00000 for the stored loginType, and any
					// other value or a failed request reports failure.
					getThirdpartyBindCallback().onStart();
					Hashtable<String, String> headers = new Hashtable<String, String>();
					String cookie = CookieManager.getInstance().getCookie(url);
					cookie = PassportUtils.toStr(cookie, "");
					headers.put("Cookie", cookie);

					HttpRequestBuilder.of(String.class)//
							.setUrl(url)//
							.setHeaders(headers)//
							.setParser(new StringResponseParser())//
							.setConnectTimeout(1)//
							.build()//
							.send(new ResponseCallback() {

								@Override
								public void onSuccess(Object response) {
									handleResponse((String) response);
								}

								public void handleResponse(String value) {
									String token = new ThirdPartyTokenParser().parseToken(loginType, value);
									if ("A00000".equals(token)) {
										getThirdpartyBindCallback().onSuccess();
									} else {
										getThirdpartyBindCallback().onFailure();
									}

								}

								@Override
								public void onFailure(Object error) {
									getThirdpartyBindCallback().onFailure();
								}
							});
				} else {
					try {
						view.loadUrl(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Every address is handled above, so returning true stops the WebView from loading
				// it itself, and callback addresses never show in the page.
				return true;
			}
		});
	}

	private boolean urlContains(String url, String keyword) {
		int position = url.indexOf(keyword);
		return position >= 0 && position < 10;
	}

	/**
	 * 开始第三方登录流程,必须须先设置好回调监听.
	 *
	 * @param type 第三方登录方式
	 */
	public void startLogin(int type) {
		// Login state is reset before each attempt. Type 28 posts to a separate endpoint without
		// isapp and type. Every other type posts isapp=1, the type, app version, encoded env info
		// and verifyPhone=1, passed through buildPostParams.
		LoginManager.getInstance().resetState();
		if (type == 28) {
			String facebookUrl = "https://passport.video.example/apis/thirdparty/facebook_login.action";
			String params = "app_version=" + PassportUtils.getVersionName(PassportManager.getContext());
			params += "&envinfo=" + PassportUtils.encodeEnvInfo(PassportManager.getDeviceInfo().getEnvInfo());
			params += "&verifyPhone=1";
			try {
				String url = PassportParams.buildPostParams(params);
				postUrl(facebookUrl, url.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			String platFormUrl = "https://passport.video.example/apis/thirdparty/mobile_login.action";
			String params = "isapp=1";
			params += "&type=" + type;
			params += "&app_version=" + PassportUtils.getVersionName(PassportManager.getContext());
			params += "&envinfo=" + PassportUtils.encodeEnvInfo(PassportManager.getDeviceInfo().getEnvInfo());
			params += "&verifyPhone=1";
			try {
				String url = PassportParams.buildPostParams(params);
				postUrl(platFormUrl, url.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开始第三方绑定流程，必须先设置{@link #setThirdpartyBindCallback(ThirdPartyStateListener)}
	 *
	 * @param type 第三方绑定来源
	 */
	public void startBind(int type) {
		// loginType is stored before loading so the later bind callback parses the token for this
		// source. The authcookie and common parameters go in the query string.
		loginType = type;
		String urlStart = "https://passport.video.example/apis/thirdparty/oauth_bind.action?isapp=1";
		urlStart += "&source=" + type;
		urlStart += "&authcookie=" + PassportAccountInfo.getAuthcookie();
		urlStart = PassportParams.appendCommonParams(urlStart);
		loadUrl(urlStart);
	}

	/**
	 * 返回第三方登录的回调，未设置时抛出异常。
	 */
	public LoginActionListener getThirdpartyLoginCallback() {
		if (loginCallback == null) {
            throw new NullPointerException("must call thirdpartyWebView.setThirdpartyLoginCallback");
		}
		return loginCallback;
	}


	/**
	 * 设置第三方绑定回调，未设置时调用会抛出异常。
	 */
	public void setThirdpartyBindCallback(ThirdPartyStateListener bindCallback) {
		this.bindCallback = bindCallback;
	}

	/**
	 * 返回第三方绑定的回调，未设置时抛出异常。
	 */
	public ThirdPartyStateListener getThirdpartyBindCallback() {
		if (bindCallback == null) {
            throw new NullPointerException("must call thirdpartyWebView.setThirdpartyBindCallback");
		}
		return bindCallback;
	}

	/**
	 * 设置第三方登录回调，未设置时调用会会抛出异常。
	 */
	public void setThirdpartyLoginCallback(LoginActionListener loginCallback) {
		this.loginCallback = loginCallback;
	}

	/**
	 * Returns the JSON body as a string, because the third-party parsers used above take a String
	 * rather than a JSONObject.
	 */
	private class StringResponseParser implements JsonResponseParser {

		@Override
		public Object parse(JSONObject response) {
			return toJsonString(response);
		}

		public String toJsonString(JSONObject jsonObj) {
			return jsonObj.toString();
		}
	}
}
