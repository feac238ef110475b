/*
 * Registration page built on AbsGetSmsCodeUI, with an agreement checkbox, protocol and help links,
 * a login button in the activity's top bar and an OtherWayView. Activity data may prefill the area
 * code, area name, phone number and baseLine flag. The submit button needs both a valid number and
 * a ticked checkbox. Clicking it sends the code through resendSmsCode, and activity results go to
 * the base class first and then to OtherWayView.
 */
package org.velreren.android.video.ui.account.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.login.LoginManager;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login.OtherWayView;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.view.ThemeUtil;

public class PhoneRegisterUI extends AbsGetSmsCodeUI implements View.OnClickListener {
	private CheckBox protocolCheckBox;
	private TextView protocolText, helpText;
	private OtherWayView otherWayView;
	/**
	 * getBaseLine returns this non-null value, so isBaseLine is always put in the success bundle.
	 */
	private boolean baseLine = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host is not a PhoneAccountActivity.
		activity = (PhoneAccountActivity) context;
	}

	@Override
	protected int getLayoutId() {
		// Besides choosing the layout, this records "PhoneRegisterUI" as the current page in
		// LoginManager.
		LoginManager.getInstance().setCurrentPage("PhoneRegisterUI");
		return R.layout.psdk_register;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		contentView = view;
		// Must run before loadSavedRegion, which checks the areaCode set here.
		readArguments();
		initRegisterViews();
		loadSavedRegion();
		ImageView logoImg = contentView.findViewById(R.id.iv_icon_logo);
		logoImg.setImageDrawable(PassportManager.getConfig().getLogoDrawable());
		ThemeUtil.fadeIn(logoImg);
		onPageShown();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(this.otherWayView != null) {
			this.otherWayView.release();
		}
	}

	private void initRegisterViews() {
		// Runs first so that submitButton and the shared views exist before bindListeners uses
		// them.
		super.initViews();
		protocolCheckBox = (CheckBox) contentView.findViewById(R.id.cb_protocol);
		protocolText = (TextView) contentView.findViewById(R.id.tv_protocol);
		helpText = (TextView) contentView.findViewById(R.id.tv_help);

		bindListeners();

		setupTopRightButton();
		otherWayView = (OtherWayView) contentView.findViewById(R.id.other_way_view);
		otherWayView.setFragment(this);
		// INVISIBLE hides the protocol section but keeps its space in the layout.
		if (!PassportManager.getConfig().isBindProtocolEnabled()) {
			contentView.findViewById(R.id.phone_my_account_bind_phone_protocol).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected boolean isAgreementAccepted() {
		return protocolCheckBox.isChecked();
	}

	/**
	 * The top-right button belongs to the activity, so its text, icons and listener are reset each
	 * time this page is created or shown again.
	 */
	private void setupTopRightButton() {
		PhoneAccountActivity phoneActivity = (PhoneAccountActivity) activity;
		phoneActivity.getTopRightButton().setVisibility(View.VISIBLE);
		phoneActivity.getTopRightButton().setText(R.string.psdk_phone_my_account_login);
		phoneActivity.getTopRightButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		phoneActivity.getTopRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PassportStatistics.sendPingback("psprt_go2al", getPingbackName());
				try {
					// The SMS login page is chosen only when the login way is not allowed and SMS
					// login is the default; otherwise phone login is used. Navigation exceptions
					// are printed and swallowed.
					if (!LoginPreferences.isAllowedLoginWay() && LoginHelper.isSmsLoginDefault()) {
						activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_SMS.ordinal(), true, null);
					} else {
						activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_PHONE.ordinal(), true, null);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setupTopRightButton();
		}
	}

	private void bindListeners() {
		submitButton.setOnClickListener(this);
		protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Uses the same rule as the base text watcher, so ticking or unticking the box
				// updates the submit button at once.
				submitButton.setEnabled(isInputValid() && protocolCheckBox.isChecked());
			}
		});
		protocolText.setOnClickListener(this);
		if(PassportManager.getConfig().isHelpEnabled()) {
			helpText.setOnClickListener(this);
		} else {
			helpText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_protocol) {
			PassportStatistics.sendPingback("psprt_protocol", getPingbackName());
			PassportManager.getNavigator().openProtocol();
		}else if (id == R.id.tv_submit) {
			PassportStatistics.sendPingback("ar_register", getPingbackName());
			resendSmsCode();
		} else if (id == R.id.tv_help) {
			PassportStatistics.sendPingback("psprt_help", getPingbackName());
			PassportManager.getNavigator().openHelp(activity);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base handles request codes 0 and 2 first. Every result, including those codes, is
		// then passed to otherWayView.
		super.onActivityResult(requestCode, resultCode, data);
		if(this.otherWayView != null) {
			this.otherWayView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void loadSavedRegion() {
		// When arguments supplied an area code, their area name and phone number are shown
		// directly, and preferences are neither read nor written.
		if (!TextUtils.isEmpty(areaCode)) {
			regionText.setText(areaName);
			phoneEditText.setText(phoneNumber);
		}else{
			super.loadSavedRegion();
		}
	}

	@Override
	protected String getPingbackName() {
		return "account_register";
	}

	@Override
	protected String bindActivity() {
		return "PhoneRegisterUI";
	}

	@Override
	protected int getPageAction() {
		// Action 1 is outside 2 to 5, so over-limit shows only a toast unless inspectFlag is set.
		return 1;
	}

	private void readArguments() {
		Object data = activity.getData();
		if(data!=null && data instanceof  Bundle){
			Bundle bundle = (Bundle) data;
			// Missing keys leave baseLine false and the three strings null; a null areaCode makes
			// loadSavedRegion fall back to the saved region.
			baseLine = bundle.getBoolean("isBaseLine", false);
			areaName = bundle.getString("areaName");
			areaCode = bundle.getString("areaCode");
			phoneNumber = bundle.getString("phoneNumber");
		}
	}

	@Override
	protected Boolean getBaseLine(){
		return baseLine;
	}
}
