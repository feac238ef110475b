/*
 * Runs Baidu's bind page in an activity and reports to CustomLoginManager under request code 2016.
 * It reports RESULT_OK on authorization success, 111 on failure and RESULT_CANCELED on back or
 * finish, and finishes after each. The page to open comes from the "next_url" intent extra.
 */
package org.velreren.android.video.ui.account.sns;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.thirdparty.customlogin.CustomLoginManager;

import org.velreren.android.video.ui.account.R;

public class BaiduPassBindActivity extends BaiduBaseActivity {

	private AuthorizationListener authorizationListener = new AuthorizationListener() {

		@Override
		public void onSuccess() {
			PassportManager.getUiHelper().showToast(BaiduPassBindActivity.this, "登录成功");
			CustomLoginManager.getInstance().onActivityResult(
					2016,
					Activity.RESULT_OK);
			finish();
		}

		@Override
		public void onFailed(int resultCode, String s) {
			PassportManager.getUiHelper().showToast(BaiduPassBindActivity.this, "登录失败");
			CustomLoginManager
					.getInstance()
					.onActivityResult(
							2016,
							111);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu config is initialised before the layout inflates the web view. setupErrorViews
		// runs only after webView is assigned.
		PassportManager.getThirdpartyConfig().getBaiduConfig().init();
		setContentView(R.layout.psdk_layout_sapi_webview);
		webView = (SapiWebView) findViewById(R.id.sapi_webview);
		setupErrorViews();
		webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
			@Override
			public void onBack() {
				CustomLoginManager
						.getInstance()
						.onActivityResult(
								2016,
								Activity.RESULT_CANCELED);
				finish();
			}
		});
		webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
			@Override
			public void onFinish() {
				CustomLoginManager
						.getInstance()
						.onActivityResult(
								2016,
								Activity.RESULT_CANCELED);
				finish();
			}
		});
		webView.setAuthorizationListener(authorizationListener);
		String nextUrl = getIntent().getStringExtra("next_url");
		// The bind server is loaded last, once every callback is registered.
		webView.loadIqiyiBindServer(nextUrl);
	}
}
