/*
 * Fragment page for logging in with a Baidu account. When the SapiWebView authorizes, oauthLogin
 * trades the session's bduss for an OAuth access token and calls
 * ThirdPartyResultHandler.requestLogin with the uid, username, token and expiry.
 * thirdpartyLoginListener receives the outcome. On success it records the login type, then routes
 * to phone binding or back. Other outcomes hide the loading bar and open a verification, QR-code
 * or alert screen. The Baidu config is initialised in onCreate, before onViewCreated loads the
 * login page.
 */
package org.velreren.android.video.ui.account.sns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.OAuthResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.SapiUtils;
import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.LoginActionListener;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyResultHandler;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.login.AbsMultiAccountUI;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.view.ThemeUtil;

public class BaiduLoginUI extends AbsMultiAccountUI {

	private SapiWebView webView;
	private View rootView = null;
	/**
	 * Web view authorization outcome. Success starts the token exchange; failure only shows a
	 * toast and hides the loading bar.
	 */
	private AuthorizationListener authorizationListener = new AuthorizationListener() {

		@Override
		public void onSuccess() {
		    oauthLogin();
		}

		@Override
		public void onFailed(int resultCode, String s) {
			showLoginFailure();
		}
	};
	
	/**
	 * 百度账号登录授权成功，换取Access_Token
	 */
	private void oauthLogin() {
	    // The loading bar stays up through the asynchronous exchange and the login request. Each
	    // later outcome dismisses it, except onTokenExpired once the fragment is no longer added.
	    activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_login));
        // The session is captured here and read in the callback for uid and username. Its bduss is
        // the credential sent to oauth.
        final SapiAccount session = SapiAccountManager.getInstance().getSession();
        SapiAccountManager.getInstance().getAccountService().oauth(new SapiCallback<OAuthResult>() {

            @Override
            public void onSuccess(OAuthResult oAuthResult) {
                // Login type 1 matches the values stored by thirdpartyLoginListener.onSuccess. The
                // expiry is sent as its decimal string, so 2592000 becomes "2592000".
                ThirdPartyResultHandler.requestLogin(1, session.uid,
                        session.username, oAuthResult.accessToken, oAuthResult.expiresIn + "",
                        "", thirdpartyLoginListener);
            }

            @Override
            public void onFailure(OAuthResult oAuthResult) {
                showLoginFailure();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        }, session.bduss);
	}
	
	/**
	 * Receives the result of requestLogin. Every branch except onStart takes down the loading bar,
	 * and onTokenExpired does so only when the fragment is still added.
	 */
	private LoginActionListener thirdpartyLoginListener = new LoginActionListener(){
	       @Override
	        public void onStart() {
	            
	        }

	        @Override
	        public void onSuccess() {
	            PassportAccountInfo.setLoginType(1);
	            LoginPreferences.setLastLoginWay("1");
	            PassportStatistics.sendPingback("mba3rdlgnok_bd");
	            showLoginSuccess();
	            // Unless the bind-phone state is 1 or quick login is unavailable, the user is sent
	            // to the phone-binding page. Otherwise this page closes and checkMultiAccount
	            // runs.
	            if (PassportAccountInfo.getBindPhoneState() != 1 && LoginHelper.canUseQuickLogin()) {
	                activity.navigateToPage(PhoneAccountActivity.PageType.BIND_PHONE_NUMBER.ordinal(), true, null);
	            } else {
	                activity.handleBack();
	                checkMultiAccount();
	            }
	        }

	        @Override
	        public void onFailure() {
	            showLoginFailure();
	        }

	        @Override
	        public void onAccountFrozen() {
	            activity.dismissLoadingBar();
	            Bundle args = new Bundle();
	            args.putBoolean("isSetPrimaryDevice", false);
	            activity.navigateToPage(PhoneAccountActivity.PageType.VERIFY_DEVICE.ordinal(), args);
	        }

	        @Override
	        public void onPhoneVerify() {
	            activity.dismissLoadingBar();
	            activity.showPage(PhoneAccountActivity.PageType.VERIFY_DEVICE_H5.ordinal());
	        }

        @Override
        public void onMessage(String url) {
            activity.dismissLoadingBar();
            // The url string becomes the dialog message. Cancel only records a pingback. OK
            // records one, tags the QR login with its own pingback and switches to the QR-code
            // page.
            AccountDialogs.showConfirmDialog(activity, url, getString(R.string.psdk_btn_cancel), new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    PassportStatistics.sendPingback("accguard_unprodevlogin_cancel", "accguard_unprodevlogin");
                }
            }, getString(R.string.psdk_btn_OK), new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    PassportStatistics.sendPingback("accguard_unprodevlogin_ok", "accguard_unprodevlogin");
                    LoginManager.getInstance().setQrLoginPingback("accguard_unprodevlogin_QR");
                    activity.showPage(PhoneAccountActivity.PageType.LOGIN_QR_CODE.ordinal());
                }});
            // Counts the dialog being shown, separately from the two button pingbacks.
            PassportStatistics.sendPingback("accguard_unprodevlogin");
        }

        @Override
        public void onTokenExpired() {

            // The callback can arrive after the fragment is detached. Returning then avoids
            // touching the activity and leaves the loading bar as it is.
            if (!isAdded()) {
                return;
            }
            activity.dismissLoadingBar();
            // Marks phone verification as required and not started from device verification, then
            // opens its entrance page.
            LoginManager.getInstance().setVerifyPhoneRequired(true);
            LoginManager.getInstance().setVerifyFromDevice(false);
            activity.showPage(PhoneAccountActivity.PageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
        }

        @Override
        public void onErrorWithCode(String code, String message) {
            activity.dismissLoadingBar();
            // The error code is not used; only the message is shown.
            AccountDialogs.showAlertDialog(activity, message, null);
        }

    };

	@SuppressLint("StringFormatInvalid")
	private void showLoginFailure() {
		PassportManager.getUiHelper().showToast(activity, activity.getString(R.string.psdk_sns_login_fail, activity.getString(R.string.psdk_sns_title_baidu)));
		activity.dismissLoadingBar();
	}

	@SuppressLint("StringFormatInvalid")
	private void showLoginSuccess() {
		PassportManager.getUiHelper().showToast(activity, activity.getString(R.string.psdk_sns_login_success, activity.getString(R.string.psdk_sns_title_baidu)));
		activity.dismissLoadingBar();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done in onCreate so the config is ready before onViewCreated builds and loads the web
		// view.
		PassportManager.getThirdpartyConfig().getBaiduConfig().init();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.psdk_layout_sapi_webview;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// rootView must be stored before initWebView, which finds the web view through it.
		rootView = view;
		initWebView();
		ThemeUtil.applyTheme(activity);
	}

	protected void initWebView() {
		// The web view is assigned before setupErrorViews attaches views to it. loadLogin runs
		// last, after the callbacks are in place.
		webView = (SapiWebView)rootView.findViewById(R.id.sapi_webview);
		setupErrorViews();
		webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
			@Override
			public void onFinish() {
				// When the web page finishes, this fragment steps back instead of finishing the
				// activity.
				activity.handleBack();
			}
		});
		webView.setAuthorizationListener(authorizationListener);
		webView.loadLogin(1);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.onAuthorizedResult(requestCode, resultCode, data);
    }

	/**
	 * Builds the same retry views and progress bar as BaiduBaseActivity, using the host activity
	 * as the Context.
	 */
	private void setupErrorViews() {
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View noNetworkView = inflater.inflate(R.layout.psdk_load_data_exception_hint, null);
		noNetworkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						noNetworkView.setVisibility(View.INVISIBLE);
						webView.reload();
					}
				});
			}
		});
		webView.setNoNetworkView(noNetworkView);

		final View timeoutView = inflater.inflate(R.layout.psdk_load_data_exception, null);
		timeoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						timeoutView.setVisibility(View.INVISIBLE);
						webView.reload();
					}
				});
			}
		});
		webView.setTimeoutView(timeoutView);

		// A full-width bar 2 dp tall at the top-left. If building it throws, the error is ignored
		// and no progress bar is set.
		try {
		    ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		    progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
		            AbsoluteLayout.LayoutParams.FILL_PARENT, SapiUtils.dip2px(activity, 2), 0, 0));
		    webView.setProgressBar(progressBar);
		} catch (Throwable e) {
		}
	}

    @Override
    protected void exitLogin() {
        // Leaving login closes the whole host activity, not just this page.
        activity.finish();
    }

    @Override
    protected String getPingbackName() {
        return "";
    }

    @Override
    protected String bindActivity() {
        return "";
    }
}
