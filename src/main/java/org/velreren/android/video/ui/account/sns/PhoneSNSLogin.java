/*
 * Runs a web-view based third-party login for the BindConfig handed over as activity data, and
 * finishes the activity if none was given. The config's login_type picks the title, the web view's
 * login mode and the statistics event. A LoginActionListener turns each login outcome into
 * navigation. Success records the last login type, shows a message, and then opens phone binding
 * or the multi-account check. Failure returns to phone login. A frozen account or phone check
 * leads to device verification, a prompt message can switch to QR-code login, and an expired token
 * goes to phone verification.
 */
package org.velreren.android.video.ui.account.sns;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.BindConfig;
import com.iqiyi.passportsdk.thirdparty.LoginActionListener;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyWebView;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.login.AbsMultiAccountUI;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.view.ThemeUtil;

/**
 * 此界面为登录SNS
 * 是wap登录
 */
public class PhoneSNSLogin extends AbsMultiAccountUI {
	private ThirdpartyWebView webView;
	private BindConfig loginBean;
	private View rootView = null;

	@Override
	protected int getLayoutId() {
		return R.layout.psdk_sns_webview;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.rootView = view;
		// Data that is not a BindConfig leaves loginBean null. The early return matters because
		// every later step and callback dereferences loginBean.
		Object data = activity.getData();
		if(data instanceof BindConfig){
			this.loginBean = (BindConfig) data;
		}
		if(this.loginBean == null){
			activity.finish();
			return;
		}
		initTitleBar();
		webView = (ThirdpartyWebView) this.rootView.findViewById(R.id.thirdpartyWebView);
		// The callback is attached before startLogin is called, so it is in place for whatever the
		// login reports.
		webView.setThirdpartyLoginCallback(thirdpartyCallback);
		webView.startLogin(loginBean.login_type);
		ThemeUtil.applyTheme(activity);
	}
	public void initTitleBar(){
		TextView backView = (TextView) this.rootView.findViewById(R.id.phoneTopMyAccountBack);
		backView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((PhoneAccountActivity) activity).selectLoginEntry(false);
				try {
					activity.handleBack();
				} catch(Exception e){
					activity.finish();
				}
			}
		});
		TextView titleView = (TextView) this.rootView.findViewById(R.id.phoneTitle);
		try{
			// The title comes from the login type; if the lookup throws, a fixed fallback text is
			// shown.
			titleView.setText(activity.getString(LoginHelper.getSnsTitleRes(loginBean.login_type)));
		}catch(Exception e){e.printStackTrace();
			titleView.setText("三方登录");
		}
	}
	/**
	 * This field is initialised when the page is constructed, but its callbacks read loginBean,
	 * which is only set in onViewCreated.
	 */
	private LoginActionListener thirdpartyCallback = new LoginActionListener(){
		@Override
		public void onStart(){
			activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_login));
		}

		@Override
		@SuppressLint("StringFormatInvalid")
		public void onSuccess(){
			activity.dismissLoadingBar();
			//保存登录方式
			PassportAccountInfo.setLastLoginType(loginBean.login_type);
			LoginPreferences.setLastLoginWay(String.valueOf(loginBean.login_type));
			// Only types 2, 4, 5, 28 and 32 send a success event; any other type sends nothing.
			switch(loginBean.login_type){
			case 2: PassportStatistics.sendEvent("mba3rdlgnok_wb");
				break; 
			case 4: PassportStatistics.sendEvent("mba3rdlgnok_QQ");
            	break;
			case 5: PassportStatistics.sendEvent("mba3rdlgnok_zfb");
				break;
			case 28: PassportStatistics.sendEvent("mba3rdlgnok_fb");
				break;
			case 32: PassportStatistics.sendEvent("mba3rdlgnok_gg");
				break;
			default:break;
			}
			//登录成功
			PassportManager.getDialogs().showMessage(activity, activity.getString(R.string.psdk_sns_login_success, activity.getString(LoginHelper.getSnsTitleRes(loginBean.login_type))));
			// Goes to phone binding only when the phone status is not 1 and quick login can be
			// used; otherwise it runs the multi-account check.
			if (PassportAccountInfo.getPhoneStatus() != 1 && LoginHelper.canUseQuickLogin()) {
				activity.navigateToPage(PhoneAccountActivity.PageType.BIND_PHONE_NUMBER.ordinal(), true, null);
			} else {
				checkMultiAccount(); 
			}
		}

		@Override
		@SuppressLint("StringFormatInvalid")
		public void onFailure(){
			activity.dismissLoadingBar();
			PassportManager.getDialogs().showMessage(activity, activity.getString(R.string.psdk_sns_login_fail, activity.getString(LoginHelper.getSnsTitleRes(loginBean.login_type))));
			// The failure message is already showing, so an exception from showPage is printed and
			// ignored rather than thrown out of the callback.
			try {
				activity.showPage(PhoneAccountActivity.PageType.LOGIN_PHONE.ordinal());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onAccountFrozen() {
			activity.dismissLoadingBar();
			//需要进行设备锁验证
			Bundle args = new Bundle();
			// Opens device verification with isSetPrimaryDevice set to false.
			args.putBoolean("isSetPrimaryDevice", false);
			activity.navigateToPage(PhoneAccountActivity.PageType.VERIFY_DEVICE.ordinal(), args);
		}

		@Override
		public void onPhoneVerify() {
			activity.dismissLoadingBar();
			//需要进行设备锁H5验证
			activity.showPage(PhoneAccountActivity.PageType.VERIFY_DEVICE_H5.ordinal()); 
		}

		@Override
		public void onMessage(String message) {
			activity.dismissLoadingBar();
			// The cancel choice only logs a statistic. OK also sets the login way and switches to
			// the QR-code login page.
			AccountDialogs.createTwoButtonDialog(activity, message, getString(R.string.psdk_btn_cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					PassportStatistics.sendEvent("accguard_unprodevlogin_cancel", "accguard_unprodevlogin");
				}
			}, getString(R.string.psdk_btn_OK), new OnClickListener() {
				@Override
				public void onClick(View v) {
					PassportStatistics.sendEvent("accguard_unprodevlogin_ok", "accguard_unprodevlogin");
					LoginManager.getInstance().setLoginWay("accguard_unprodevlogin_QR");
					activity.showPage(PhoneAccountActivity.PageType.LOGIN_QR_CODE.ordinal()); 
				}
			});
			// This event marks that the dialog was shown, separate from the two button events.
			PassportStatistics.sendEvent("accguard_unprodevlogin");
		}

		@Override
		public void onTokenExpired() {
			// When the page is detached it returns before doing anything, so the loading bar is
			// left as it is.
			if(!isAdded()){
				return;
			}
			activity.dismissLoadingBar();
			// Both flags are set before the verification entrance page is shown.
			LoginManager.getInstance().setNeedPhoneVerify(true);
			LoginManager.getInstance().setSkipVerify(false);
			activity.showPage(PhoneAccountActivity.PageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
		}

		@Override
		public void onErrorWithCode(String code, String msg) {
			activity.dismissLoadingBar();
			// The message text from the callback is shown as it is, in a dialog with no extra
			// action.
			AccountDialogs.showDismissDialog(activity, msg, null);
		}
	};
	
	@Override
	protected String bindActivity(){
		return "";
	}

	@Override
	protected String getPingbackName() {
		return "";
	}

	@Override
	protected void exitLogin() {
		activity.finish();
	}
}
