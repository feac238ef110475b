/*
 * Change-phone page built on AbsGetSmsCodeUI with page action 7. It reads isMdeviceChangePhone
 * from the activity's data and forwards it to the verify page. Its submit button sends a code for
 * the typed number through resendSmsCode.
 */
package org.velreren.android.video.ui.account.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.passportsdk.utils.PassportStatistics;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login2.LoginHelper;

public class PhoneNumberChangeUI extends AbsGetSmsCodeUI {
	private boolean changePhone;

	@Override
	protected int getLayoutId() {
		return R.layout.psdk_get_sms_code;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		contentView = view;
		// Read before any send, because the flag is returned by getMdeviceChangePhone for the
		// success bundle.
		readChangePhoneFlag();
		initViews();
		loadSavedRegion();
		LoginHelper.showSoftKeyboard(phoneEditText, activity);
		onPageShown();
	}

	private void readChangePhoneFlag() {
		Object data = activity.getData();
		// Without a Bundle the flag stays false. Since getMdeviceChangePhone never returns null,
		// the key is always put.
		if(data!=null && data instanceof  Bundle){
			Bundle bundle = (Bundle) data;
			changePhone = bundle.getBoolean("isMdeviceChangePhone");
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PassportStatistics.sendPingback("btn_change_phone", getPingbackName());
				resendSmsCode();
			}
		});
	}

	@Override
	protected void loadSavedRegion() {
		// Keeps an area code the fragment already holds and shows its areaName; otherwise it falls
		// back to the saved or default region.
		if (!TextUtils.isEmpty(areaCode)) {
			regionText.setText(areaName);
		}else{
			super.loadSavedRegion();
		}
	}

	@Override
	protected int getPageAction() {
		// Action 7 is outside 2 to 5, so over-limit shows only a toast unless inspectFlag is set.
		return 7;
	}

	@Override
	protected Boolean getMdeviceChangePhone(){
		return changePhone;
	}
	@Override
	protected String getPingbackName() {
		return "change_phone";
	}

	@Override
	protected String bindActivity() {
		return "PhoneNumberChangeUI";
	}
}
