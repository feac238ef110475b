/*
 * Bind-phone page built on AbsGetSmsCodeUI. Its submit button sends a code for the typed number
 * through resendSmsCode. Because its page action is 2, an over-limit response offers the
 * upstream-SMS choice dialog. The back key is intercepted only while the login state is 0.
 */
package org.velreren.android.video.ui.account.register;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.login.LoginManager;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login2.LoginHelper;

public class PhoneBindPhoneNumberUI extends AbsGetSmsCodeUI implements View.OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.psdk_bind_phone_new;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must be set before initBindViews, because initViews looks up every view from
		// contentView.
		contentView = view;
		initBindViews();
		// Runs after the views exist, because it writes to regionText.
		loadSavedRegion();
		LoginHelper.showSoftKeyboard(phoneEditText, activity);
		onPageShown();
	}

	private void initBindViews() {
		super.initViews();
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_submit) {
			PassportStatistics.sendPingback("ar_register", getPingbackName());
			resendSmsCode();
		}
	}

	@Override
	protected String getPingbackName() {
		return "bind_number";
	}

	@Override
	protected String bindActivity() {
		return "PhoneBindPhoneNumberUI";
	}

	@Override
	protected int getPageAction() {
		return 2;
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			PassportStatistics.sendPingback("psprt_back", getPingbackName());
			// In login state 0, back goes to the UNDERLOGIN page and is consumed. Otherwise false
			// lets default back handling run.
			if (LoginManager.getInstance().getLoginState() == 0) {
				activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(),
						true, null);
				return true;
			}
		}
		return false;
	}
}
