/*
 * Hosts the passport's bind-phone and settings pages and turns JavaScript callbacks from them into
 * account updates and one yes-or-no result for the host. Two bridge objects are registered at
 * construction, and then init() or configSettings() must be called to load a page. Each bridge
 * moves to the UI thread and ignores the call unless the current page is on the passport origin.
 * It then updates login state and tells the listener, if one is set.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.parser.LoginResponseParser;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONObject;

/**
 * [功能]WebView实现的绑定手机号码控件,需要主动调用{@link #init()}
 */
public class BindPhoneWebView extends EzWebView {
	/**
	 * Optional; when null, the bridges still update account state but report nothing.
	 */
	private BindResultListener listener;

	public BindPhoneWebView(Context context) {
		super(context);
		addJsBridges();
	}

	public BindPhoneWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addJsBridges();
	}

	public BindPhoneWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addJsBridges();
	}

	/**
	 * Registered in every constructor before any page is loaded, so the loaded page can reach
	 * window.newDevice and window.bindPhone.
	 */
	private void addJsBridges() {
		addJavascriptInterface(new NewDeviceBridge(), "newDevice");
		addJavascriptInterface(new BindPhoneBridge(), "bindPhone");
	}

	/**
	 * 初始化绑定手机号码控件
	 */
	public void init() {
		loadUrl(PassportAccountInfo.getBindPhoneUrl());
	}
	
	public void configSettings(){
		loadUrl(PassportAccountInfo.getSettingsUrl());
	}

	public void setBindResultListener(BindResultListener listener) {
		this.listener = listener;
	}

	public static interface BindResultListener {
		void onBindResult(boolean success);
	}

	class BindPhoneBridge {
		//JSSDK  修改手机号，回调提示客户端修改完成
		@JavascriptInterface
		public void bindResult(final boolean success, String result) {
			// JavaScript calls arrive on a background thread; posting moves the work to the UI
			// thread, where isPassportPage() reads getUrl().
			BindPhoneWebView.this.post(new Runnable() {

				@Override
				public void run() {
					if (!isPassportPage()) {
						return;
					}
					if (success) {
						PassportManager.getCurrentUser().getLoginResponse().bindState = "3";
						// 更新用户信息
						PassportManager.refreshUserInfo(PassportAccountInfo.getAuthcookie(), null);
					}
					if (listener != null) {
						listener.onBindResult(success);
					}
				}
			});
		}
	}

	class NewDeviceBridge {
		//JSSDK  绑定新设备，回调提示客户端绑定完成
		@JavascriptInterface
		public void bindResult(final boolean success, final String json) {
			BindPhoneWebView.this.post(new Runnable() {

				@Override
				public void run() {
					if (!isPassportPage()) {
						return;
					}
					if (success) {
						try {
							JSONObject result = new JSONObject(json);
							// A null parse result counts as failure: the listener hears false and
							// onLoginSuccess is never reached.
							UserInfo.LoginResponse response = new LoginResponseParser(1).parseLoginResponse(result);
							if (response == null) {
								if (listener != null) {
									listener.onBindResult(false);
								}
								return;
							}
							// 设备认证成功，登录返回
							PassportManager.onLoginSuccess(response);
						} catch (Exception e) {
							e.printStackTrace();
							// 没有响应结果，直接返回
							if (listener != null) {
								listener.onBindResult(false);
							}
							return;
						}
					}
					if (listener != null) {
						listener.onBindResult(success);
					}
				}
			});
		}
	}
}
