/*
 * Hosts the Baidu web login as a standalone activity and reports the outcome to CustomLoginManager
 * under request code 2015. It reports RESULT_OK when authorization succeeds, 111 when it fails,
 * and RESULT_CANCELED when the page calls back or finishes. Each of these paths then finishes the
 * activity. onCreate initialises the Baidu config before inflating the layout and wiring the web
 * view. Activity results are passed on to the web view.
 */
package org.velreren.android.video.ui.account.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.thirdparty.customlogin.CustomLoginManager;

import org.velreren.android.video.ui.account.R;

public class BaiduLoginActivity extends BaiduBaseActivity{

	/**
	 * Both outcomes show a toast, report to CustomLoginManager and then close the screen. Failure
	 * reports the value 111, not a standard Activity result code.
	 */
	private AuthorizationListener authorizationListener = new AuthorizationListener() {

		@Override
		public void onSuccess() {
			PassportManager.getUiHelper().showToast(BaiduLoginActivity.this, "登录成功");
			CustomLoginManager.getInstance().onActivityResult(
					2015,
					Activity.RESULT_OK);
			finish();
		}

		@Override
		public void onFailed(int resultCode, String s) {
			PassportManager.getUiHelper().showToast(BaiduLoginActivity.this, "登录失败");
			CustomLoginManager.getInstance().onActivityResult(
					2015,
					111);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PassportManager.getThirdpartyConfig().getBaiduConfig().init();
		setContentView(org.velreren.android.video.ui.account.R.layout.psdk_layout_sapi_webview);
		initWebView();
	}

	protected void initWebView() {
		// The view must be found before setupErrorViews, which reads the inherited webView field.
		// loadLogin comes last, after every callback is registered.
		webView = (SapiWebView)findViewById(org.velreren.android.video.ui.account.R.id.sapi_webview);
		setupErrorViews();
		webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
			@Override
			public void onBack() {
				CustomLoginManager.getInstance().onActivityResult(
						2015,
						Activity.RESULT_CANCELED);
				finish();
			}
		});
		webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
			@Override
			public void onFinish() {
				CustomLoginManager.getInstance().onActivityResult(
						2015,
						Activity.RESULT_CANCELED);
				finish();
			}
		});
		webView.setAuthorizationListener(authorizationListener);
		webView.loadLogin(1);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens opened during authorization go back to the web view unchanged, with
        // request code, result code and data.
        webView.onAuthorizedResult(requestCode, resultCode, data);
    }
}
