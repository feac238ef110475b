/*
 * Opens a login page, given by the "custom_login_url" extra, in the Baidu web view, with an
 * optional encrypted mobile and access token sent as extra request headers. Outcomes go to
 * CustomLoginManager: success reports 2016 with RESULT_OK, failure reports 2015 with 111, and
 * leaving reports 2015 with RESULT_CANCELED. Every outcome then finishes the activity. Back
 * navigation walks the web view's history first.
 */
package org.velreren.android.video.ui.account.sns;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.thirdparty.customlogin.CustomLoginManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.velreren.android.video.ui.account.R;

public class CustomLoginPageActivity extends BaiduBaseActivity {

	private AuthorizationListener authorizationListener = new AuthorizationListener() {

		@Override
		public void onSuccess() {
			PassportManager.getUiHelper().showToast(CustomLoginPageActivity.this, "登录成功");
			CustomLoginManager
					.getInstance()
					.onActivityResult(2016, Activity.RESULT_OK);
			finish();
		}

		@Override
		public void onFailed(int resultCode, String s) {
			PassportManager.getUiHelper().showToast(CustomLoginPageActivity.this, "登录失败");
			CustomLoginManager
					.getInstance()
					.onActivityResult(
							2015, 111);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PassportManager.getThirdpartyConfig().getBaiduConfig().init();
		// This layout adds a top back control, phoneTopMyAccountBack, alongside the web view.
		setContentView(R.layout.psdk_layout_sapi_webview_money);
		webView = (SapiWebView) findViewById(R.id.sapi_webview);
		setupErrorViews();
		View backView = findViewById(R.id.phoneTopMyAccountBack);
		// The toolbar back and the page's back callback act the same way. Each goes back one page
		// while history exists, and only reports a cancel and closes once history is empty.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					CustomLoginManager
							.getInstance()
							.onActivityResult(
									2015,
									Activity.RESULT_CANCELED);
					finish();
				}
			}
		});
		webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
			@Override
			public void onBack() {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					CustomLoginManager
							.getInstance()
							.onActivityResult(
									2015,
									Activity.RESULT_CANCELED);
					finish();
				}
			}
		});
		webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
			@Override
			public void onFinish() {
				CustomLoginManager
						.getInstance()
						.onActivityResult(
								2015,
								Activity.RESULT_CANCELED);
				finish();
			}
		});
		webView.setAuthorizationListener(authorizationListener);
		String url = getIntent().getStringExtra(
				"custom_login_url");
		String mobile = getIntent().getStringExtra(
				"encrypted_mobile");
		String accessToken = getIntent().getStringExtra(
				"access_token");
		// A header is added only for a non-empty value. With neither extra present the list stays
		// empty; with only the token it holds one access_token pair.
		List<NameValuePair> extraHeaders = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(mobile)) {
			extraHeaders.add(new BasicNameValuePair(
					"encrypted_mobile", mobile));
		}
		if (!TextUtils.isEmpty(accessToken)) {
			extraHeaders.add(new BasicNameValuePair(
					"access_token", accessToken));
		}
		webView.loadUrl(url, null, extraHeaders);
	}
}
