/*
 * Hosts a full-screen BindPhoneWebView for binding a phone number and toasts the bind result.
 * onCreateView builds the web view, and onViewCreated registers the result listener, configures
 * the view's settings and applies the theme.
 */
package org.velreren.android.video.ui.account.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.thirdparty.BindPhoneWebView;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.view.ThemeUtil;

public class BindPhoneH5UI extends A_BaseUIPage{
	private BindPhoneWebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PassportStatistics.sendPingback("bind_number");
		webView = new BindPhoneWebView(activity);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return webView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		webView.setBindResultListener(new BindPhoneWebView.BindResultListener() {
			@Override
			public void onBindResult(boolean result) {
				// A successful bind sends a pingback and a toast, while a failed one shows only a
				// toast.
				if (result){
					PassportStatistics.sendPingback("bind_successs");
					PassportManager.getToaster().showToast(activity,getString(R.string.psdk_phone_my_account_bind_success));
				}else{
					PassportManager.getToaster().showToast(activity,getString(R.string.psdk_phone_my_account_bind_fail));
				}
			}
		});
		webView.configSettings();
		ThemeUtil.applyTheme(activity);
	}
}
