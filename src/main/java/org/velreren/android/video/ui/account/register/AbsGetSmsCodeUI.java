/*
 * Drives phone-number pages that request an SMS verification code through the passport SDK.
 * initViews wires the region picker, the phone field and its delete button. loadSavedRegion then
 * fills the area code, and subclasses send from their submit button through resendSmsCode or
 * sendSmsCode. Every send reports to the shared smsCodeListener. On success it forwards the
 * number, area code and flags to the verify-SMS page; on failure it shows dialogs, toasts, an
 * image-code dialog or a captcha page. onActivityResult handles the region picker (request 0) and
 * the captcha return (request 2), and subclasses supply getPageAction, which picks the business
 * type and the over-limit behaviour.
 */
package org.velreren.android.video.ui.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportBindHelper;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.AccountService;
import com.iqiyi.passportsdk.account.SendCodeCallback;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.login.LoginManager;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.VcodeEnterDialog;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.login2.LoginTypeMapper;

public abstract class AbsGetSmsCodeUI extends AccountBaseUIPage implements VcodeEnterDialog.CodeEnteredListener {
	protected TextView regionText,submitButton;
	protected ImageView deleteButton;

	/**
	 * Created lazily in onVcodeRequired. Once set, sendSmsCode and resendSmsCode only reshow it
	 * instead of calling the service, and onCodeEntered performs the actual send.
	 */
	private VcodeEnterDialog dialog;
	/**
	 * areaCode comes from loadSavedRegion, the region picker or subclass arguments. phoneNumber is
	 * refreshed just before each send so that the success callback forwards the number that was
	 * sent.
	 */
	protected String areaCode, areaName, phoneNumber;
	/**
	 * Forwarded as KEY_INSPECT_FLAG. When true, over-limit always gets the two-button dialog, and
	 * its cancel button finishes the activity.
	 */
	protected boolean inspectFlag;
	protected EditText phoneEditText;
	protected Region region;

	/**
	 * Shared by every send path in this class. Each callback except onVerifyRequired returns early
	 * when the fragment is no longer added, so a late response never touches a detached page.
	 */
	private SendCodeCallback smsCodeListener = new SendCodeCallback() {
		@Override
		public void onSuccess() {
			if (!isAdded()) return;

			if (dialog != null) {
				dialog.dismiss();
			}
			activity.dismissLoadingBar();
			PassportManager.getToaster().showToast(activity,R.string.psdk_phone_email_register_vcodesuccess);
			LoginHelper.hideSoftKeyboard(activity);

			// isBaseLine and isMdeviceChangePhone are put only when the subclass returns non-null,
			// so the next page can tell an absent key from false.
			Bundle bundle = new Bundle();
			bundle.putString("phoneNumber", phoneNumber);
			bundle.putString("areaCode", areaCode);
			bundle.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
			Boolean isBaseLine = getBaseLine();
			if(isBaseLine != null) {
				bundle.putBoolean("isBaseLine", isBaseLine);
			}
			Boolean changePhone = getMdeviceChangePhone();
			if(changePhone != null){
				bundle.putBoolean("isMdeviceChangePhone",changePhone);
			}
			bundle.putInt("page_action_vcode", getPageAction());
			LoginManager.getInstance().setPendingLogin(false);
			activity.navigateToPage(PhoneAccountActivity.PageType.VERIFY_SMS_CODE.ordinal(), bundle);
		}

		@Override
		public void onError(String code, String errMsg) {
			if (!isAdded()) return;

			if (dialog != null) {
				dialog.dismiss();
			}
			activity.dismissLoadingBar();
			PassportStatistics.sendErrorPingback(getPingbackName(), new String[]{code});
			// P00159 gets this extra pingback on top of the generic error pingback above.
			if ("P00159".equals(code)) {
				PassportStatistics.sendPingback("ar_hrisk_block");
			}

			// Only a page whose bindActivity is "VerificationPhoneEntranceUI" gets the dedicated
			// P00421 and P00422 dialogs. Every other page, and every other code, gets the generic
			// error-code dialog.
			if (!"VerificationPhoneEntranceUI".equals(bindActivity())) {
				AccountDialogs.showErrorCodeDialog(activity, errMsg, code, getPingbackName());
			} else {
				if ("P00421".equals(code)) {
					AccountDialogs.showSingleButtonDialog(activity, errMsg, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PassportStatistics.sendPingback("psprt_P00421_1/1", getPingbackName());
						}
					});
					PassportStatistics.sendPingback("ver_versmstop");
				} else if ("P00422".equals(code)) {
					AccountDialogs.showSingleButtonDialog(activity, errMsg, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PassportStatistics.sendPingback("psprt_P00422_1/1", getPingbackName());
						}
					});
					PassportStatistics.sendPingback("ver_vercounttop");
				} else {
					AccountDialogs.showErrorCodeDialog(activity, errMsg, code, getPingbackName());
				}
			}
		}

		@Override
		public void onTimeout() {
			if (!isAdded()) return;

			if (dialog != null) {
				dialog.dismiss();
			}
			activity.dismissLoadingBar();
			PassportStatistics.sendPingback("psprt_timeout", getPingbackName());
			PassportManager.getToaster().showToast(activity,R.string.psdk_tips_network_fail_and_try);
		}

		@Override
		public void onVcodeRequired(String token) {
			if (!isAdded()) return;

			activity.dismissLoadingBar();
			PassportStatistics.sendPingback("psprt_P00107", getPingbackName());

			if (dialog != null) {
				dialog.showError(token);
			} else {
				dialog = VcodeEnterDialog.newInstance(bindActivity(), getPingbackName());
				dialog.show(activity.getSupportFragmentManager(), bindActivity());
			}

		}

		@Override
		public void onOverLimit() {
			if (!isAdded()) return;

			if (dialog != null) {
				dialog.dismiss();
			}
			activity.dismissLoadingBar();
			PassportStatistics.sendPingback("psprt_P00174", getPingbackName());

			// The choice dialog appears when inspectFlag is set or the page action is 2 to 5. For
			// example, the bind page (action 2) gets the dialog, while register (1) and
			// change-phone (7) get only a toast.
			if ((inspectFlag || needsSmsLimitCheck())) {
				AccountDialogs.createTwoButtonDialog(activity,
						getString(R.string.psdk_sms_over_limit_tips),
						getString(R.string.psdk_btn_cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PassportStatistics.sendPingback("psprt_P00174_1/2", getPingbackName());
								// Cancel closes the whole activity only in inspect mode; otherwise
								// it just dismisses.
								if (inspectFlag) {
									activity.finish();
								}
							}
						},
						getString(R.string.psdk_sms_btn_use_up),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("phoneNumber", phoneNumber);
								bundle.putString("areaCode", areaCode);
								bundle.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
								bundle.putInt("page_action_upsms", getPageAction());
								LoginManager.getInstance().setPendingLogin(false);
								activity.navigateToPage(PhoneAccountActivity.PageType.VERIFY_UP_SMS.ordinal(), bundle);
								PassportStatistics.sendPingback("psprt_P00174_2/2", getPingbackName());
							}
						}
				);
			} else {
				PassportManager.getToaster().showToast(activity,R.string.psdk_sms_over_limit_tips);
			}

			if ("VerificationPhoneEntranceUI".equals(bindActivity())) {
				PassportStatistics.sendPingback("ver_smstop");
			}

		}

		@Override
		public void onVerifyRequired() {
			activity.dismissLoadingBar();
			PassportStatistics.sendPingback("psprt_P00107", getPingbackName());
			LoginHelper.openCaptchaPage(activity, activity.getCurrentPage(), 2);
		}
	};

	/**
	 * contentView must be assigned before this runs, since every view is looked up from it. The
	 * submit button is re-enabled only while both isInputValid and isAgreementAccepted hold, and
	 * the text watcher re-checks them on each edit.
	 */
	protected void initViews() {
		//region select
		submitButton = (TextView) contentView.findViewById(R.id.tv_submit);
		regionText = (TextView) contentView.findViewById(R.id.phone_my_account_region_choice);
		regionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PassportStatistics.sendPingback("psprt_region", getPingbackName());
				LoginHelper.hideSoftKeyboard(activity);

				Intent intent = new Intent(activity, AreaCodeListActivity.class);
				// Request code 0 matches the region branch of onActivityResult.
				startActivityForResult(intent, 0);
			}
		});

		phoneEditText = (EditText) contentView.findViewById(R.id.et_phone);
		phoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					deleteButton.setVisibility(View.GONE);
				}
				submitButton.setEnabled(isInputValid() && isAgreementAccepted());
			}
		});

		// Found after the watcher is registered; the watcher only fires on later edits, by which
		// time this field is set.
		deleteButton = (ImageView) contentView.findViewById(R.id.img_delete_t);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				phoneEditText.setText(null);
			}
		});
	}


	/**
	 * A saved region is used only when both its code and its name are non-empty. Otherwise the
	 * label and code default to "886" or "86" by isTaiwanRegion, and areaName is left as it was.
	 */
	protected void loadSavedRegion() {
		String region = LoginPreferences.getLastRegionCode();
		String regionName = LoginPreferences.getLastRegionName();
		if (!TextUtils.isEmpty(region) && !TextUtils.isEmpty(regionName)) {
			this.areaCode = region;
			this.areaName = regionName;
			regionText.setText(areaName);
		} else {
			boolean isTaiwan = PassportManager.getNavigator().isTaiwanRegion();
			regionText.setText(isTaiwan ? R.string.psdk_phone_my_setting_region_taiwan : R.string.psdk_phone_my_setting_region_mainland);
			areaCode = isTaiwan ? "886" : "86";
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The submit state is re-evaluated because the length rule in isInputValid depends on the
		// area code. The choice is saved so loadSavedRegion restores it next time.
		if (requestCode == 0x000 && resultCode == Activity.RESULT_OK) {
			this.region = data.getParcelableExtra("region");
			if (region != null) {
				areaCode = region.code;
				regionText.setText(region.name);
				submitButton.setEnabled(isInputValid() && isAgreementAccepted());

				LoginPreferences.setLastRegionCode(areaCode);
				LoginPreferences.setLastRegionName(region.name);
			}
		} else if (requestCode == 0x002 && resultCode == Activity.RESULT_OK) {
			// after captcha verification
			activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
			phoneNumber = getPhoneNumber();
			// The token stays null when no intent comes back, and it is then passed as-is to
			// sendCode.
			String token = null;
			if (data != null) {
				token = data.getStringExtra("token");
			}
			AccountService.getInstance().sendCode(getBizType(), phoneNumber, areaCode, token, smsCodeListener);
		}
	}

	/**
	 * Uses the account's stored phone number and area code rather than the typed input, together
	 * with the service's pending and SMS tokens.
	 */
	protected void sendSmsCode() {
		// binds the account's stored phone number with the pending tokens
		if (dialog != null) {
			dialog.show(activity.getSupportFragmentManager(), bindActivity());
		} else {
			LoginHelper.hideSoftKeyboard(getActivity());
			activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
			phoneNumber = PassportAccountInfo.getPhoneNumber();
			areaCode = PassportAccountInfo.getAreaCode();
			PassportBindHelper.bindWithTokens(phoneNumber,
					AccountService.getInstance().getPendingToken(), AccountService.getInstance().getSmsToken(),
					areaCode, smsCodeListener);
		}
	}

	@Override
	public void onCodeEntered(String code) {
		LoginHelper.hideSoftKeyboard(getActivity());
		activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
		phoneNumber = getPhoneNumber();
		AccountService.getInstance().sendCode(getBizType(), phoneNumber, areaCode, code, null, smsCodeListener);
	}

	/**
	 * True only for page actions 2, 3, 4 and 5, which get the over-limit choice dialog.
	 */
	private boolean needsSmsLimitCheck() {
		int pageAction = getPageAction();
		return pageAction == 4
				|| pageAction == 5
				|| pageAction == 3
				|| pageAction == 2;
	}


	protected void resendSmsCode() {
		if (dialog != null) {
			dialog.show(activity.getSupportFragmentManager(), bindActivity());
		} else {
			LoginHelper.hideSoftKeyboard(getActivity());
			activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
			phoneNumber = getPhoneNumber();
			AccountService.getInstance().sendCode(getBizType(), phoneNumber, areaCode, smsCodeListener);
		}
	}

	/**
	 * Counts characters, not digits. Under "86" exactly 11 are needed and under "886" exactly 10,
	 * so a 10-character entry passes only for "886". Any other area code accepts one or more
	 * characters.
	 */
	protected boolean isInputValid() {
		if ("86".equals(areaCode)) {
			return getPhoneNumber().length() == 11;
		} else if ("886".equals(areaCode)) {
			return getPhoneNumber().length() == 10;
		} else {
			return getPhoneNumber().length() != 0;
		}
	}

	private int getBizType() {
		return LoginTypeMapper.mapLoginTypeToCode(getPageAction());
	}

	protected String getPhoneNumber() {
		return phoneEditText.getText().toString();
	}


	/**
	 * Defaults to true; pages with an agreement checkbox override it.
	 */
	protected boolean isAgreementAccepted() {
		return true;
	}

	/**
	 * Returning null leaves the matching key out of the success bundle.
	 */
	protected Boolean getBaseLine(){ return null;}
	protected Boolean getMdeviceChangePhone(){ return null;}
	protected abstract int getPageAction();

}
