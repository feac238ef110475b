/*
 * Drives a third-party account login and the account check that follows it. requestAuthorization
 * passes this Handler to the configured platform login. handleMessage receives the authorization
 * code and hands it to loginWithCode, which trades the code for an open id over HTTP, logs in with
 * the open id and code, and routes each outcome to a toast, a dialog or a phone-account page. A
 * successful login that skips phone binding goes to checkLocalAccounts, whose presenter reports
 * back through onAccountsLoaded and then onAuthResult. The weakly held activity is shared by every
 * step, and accountChecker and accountDialog are set by the earlier steps and read by the later
 * ones.
 */
package org.velreren.android.video.ui.account.login2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

import com.iqiyi.passportsdk.PassportAccountInfoHolder;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.multiaccount.MultiAccountContract;
import com.iqiyi.passportsdk.multiaccount.MultiAccountPresenter;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.thirdparty.LoginActionListener;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.thirdparty.login.XiaomiOpenIdRequest;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportStatistics;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.MultiAccountDialog;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;

/**
 * description: 小米账号授权登录及登录后的多账号检测
 */
public class ThirdPartyLoginHandler extends Handler implements MultiAccountContract.View {

    /**
     * A weak reference lets the activity be garbage-collected while a message or request is still
     * pending, and get() then returns null; loginWithCode checks for that before starting.
     */
    private WeakReference<AccountBaseActivity> activityRef;
    /**
     * Callback URL given to startPlatformLogin together with the app id.
     */
    private final String callbackUrl = "http://passport.example/apis/thirdparty/callback.action";
    /**
     * Used as a Long for the platform login and as its decimal string, via Long.toString, when the
     * open-id URL is built.
     */
    private final Long xiaomiAppId = 2882303761517310776L;  // AppId
    /**
     * Created in onAccountsLoaded only when the check result is successful; onAuthResult dismisses
     * it before handling the chosen account.
     */
    private MultiAccountDialog accountDialog;
    /**
     * Built in checkLocalAccounts with this handler as its view, then handed to the dialog and
     * used by onAuthResult for loginWithToken.
     */
    private MultiAccountContract.Presenter accountChecker;

    /**
     * The activity must be an InterflowActivity or an A_BaseUIPageActivity, because every
     * navigation below casts to one of these two types.
     */
    public ThirdPartyLoginHandler(AccountBaseActivity activity){
        activityRef = new WeakReference<AccountBaseActivity>(activity);
    }
    /**
     * 123: 携带授权码继续登录；321: 授权失败提示
     */
    @Override
    public void handleMessage(Message msg){
        // Values other than the two listed are ignored; for 123, msg.obj must hold a String or the
        // cast throws ClassCastException.
        switch (msg.what) {
            case 123:
                String code = (String) msg.obj;
                // The reference may already be cleared here, in which case loginWithCode returns
                // without doing anything.
                loginWithCode(activityRef.get(), code);
                break;
            case 321:
                // The toast uses the passport context rather than the activity, so it does not
                // need the activity to still exist.
                PassportManager.getUiHelper().showToast(PassportManager.getContext(), "登录授权失败");
                break;
            default:
        }
    };

    // 获取授权页面
    public void requestAuthorization(AccountBaseActivity activity) {
        // This handler, the app id, the callback URL and the activity all go to the third-party
        // login taken from the passport config.
        PassportManager.getConfig().getThirdPartyLogin().startPlatformLogin(xiaomiAppId, callbackUrl, activity, this);
    }

    /********************************** OAuth 开始，获取授权 ***********************************/
    private void loginWithCode(final AccountBaseActivity activity, final String code) {
        if (activity == null || TextUtils.isEmpty(code)) {    // 参数无效时不处理
            return;
        }
        // Exactly one of interflowActivity and pageActivity is expected to be non-null; every later
        // branch tests InterflowActivity first and otherwise uses pageActivity, so an activity of
        // neither type would fail at that call.
        final InterflowActivity interflowActivity = (activity instanceof InterflowActivity) ? (InterflowActivity) activity : null;
        final A_BaseUIPageActivity pageActivity = (activity instanceof A_BaseUIPageActivity) ? (A_BaseUIPageActivity) activity : null;
        // One request object serves twice: it builds the URL from the app id and code, and it is
        // set as the parser that turns the response into the open id.
        XiaomiOpenIdRequest openIdRequest = new XiaomiOpenIdRequest();
        // The loading bar stays up until an outcome below dismisses it; every path except onStart
        // calls dismissLoadingBar, either directly or through showLoginFailed.
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_login));
        // The response is parsed into a String open id, the request type is 0 and caching is
        // turned on before the request is sent.
        HttpRequestBuilder.of(String.class).setParser(openIdRequest).setUrl(
                openIdRequest.buildOpenIdUrl(Long.toString(xiaomiAppId), code)
        ).setRequestType(0).enableCache().send(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String openId) {
                        handleOpenId(openId);
                    }
                    // A null open id is treated as a failed login; a non-null one is passed to
                    // loginByThirdParty together with the same authorization code.
                    public void handleOpenId(String openId) {
                        if (openId != null){
                            ThirdPartyLogin.loginByThirdParty(openId, code, new LoginActionListener() {
                                @Override public void onStart() {}
                                @Override @SuppressLint("StringFormatInvalid")
                                public void onSuccess() {
                                    // The login type 30 goes into the account holder, and the same
                                    // value as the string "30" goes into LoginPreferences.
                                    PassportAccountInfoHolder.setLastLoginType(30);
                                    LoginPreferences.setLastLoginWay(String.valueOf(30));
                                    PassportStatistics.sendEvent("mba3rdlgnok_xm");
                                    if (activity != null) {
                                        activity.dismissLoadingBar();
                                        PassportManager.getUiHelper().showToast(activity,
                                                activity.getString(R.string.psdk_sns_login_success,
                                                        activity.getString(R.string.psdk_sns_title_xiaomi)));
                                        // When the last login type is not 1 and quick login is
                                        // available, the user is sent to phone binding; otherwise
                                        // the multi-account check runs.
                                        if (PassportAccountInfoHolder.getLastLoginType() != 1 &&
                                                LoginHelper.canUseQuickLogin()) {
                                            if (activity instanceof InterflowActivity) {
                                                interflowActivity.jumpToPhoneAccount(3, null);
                                            } else {
                                                // The page is opened with the flag true and no
                                                // arguments.
                                                pageActivity.navigateToPage(PhoneAccountActivity.PageType.BIND_PHONE_NUMBER.ordinal(), true, null);
                                            }
                                        } else {
                                            checkLocalAccounts();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    // A failed third-party login ends in the same
                                    // dismiss-and-toast path as a null open id or a network
                                    // failure.
                                    showLoginFailed();
                                }

                                @Override
                                public void onAccountFrozen() {
                                    activity.dismissLoadingBar();
                                    // The device-verification page gets isSetPrimaryDevice set to
                                    // false.
                                    final Bundle args = new Bundle();
                                    args.putBoolean("isSetPrimaryDevice", false);
                                    if (activity instanceof InterflowActivity) {
                                        interflowActivity.jumpToPhoneAccount(9, args);
                                    } else {
                                        pageActivity.navigateToPage(PhoneAccountActivity.PageType.VERIFY_DEVICE.ordinal(), args);
                                    }
                                }

                                @Override
                                public void onPhoneVerify() {
                                    activity.dismissLoadingBar();
                                    Bundle args = new Bundle();
                                    // The same false flag goes to the H5 device-verification page,
                                    // or to jumpToPhoneAccount(29) in the interflow case.
                                    args.putBoolean("isSetPrimaryDevice", false);
                                    if (activity instanceof InterflowActivity) {
                                        interflowActivity.jumpToPhoneAccount(29, args);
                                    } else {
                                        pageActivity.navigateToPage(PhoneAccountActivity.PageType.VERIFY_DEVICE_H5.ordinal(), args);
                                    }
                                }

                                @Override
                                public void onMessage(String msg) {
                                    activity.dismissLoadingBar();
                                    // The server's message is shown with two buttons: cancel only
                                    // sends a statistics event, while OK switches to QR-code
                                    // login.
                                    AccountDialogs.createTwoButtonDialog(
                                            activity,
                                            msg, activity.getString(R.string.psdk_btn_cancel),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    PassportStatistics.sendEvent("accguard_unprodevlogin_cancel", "accguard_unprodevlogin");
                                                }
                                            },
                                            activity.getString(R.string.psdk_btn_OK),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    PassportStatistics.sendEvent("accguard_unprodevlogin_ok", "accguard_unprodevlogin");
                                                    // The last login way is recorded before the QR-code
                                                    // page opens, so that later code can read it.
                                                    LoginManager.getInstance().setLastLoginWay("accguard_unprodevlogin_QR");
                                                    if (activity instanceof InterflowActivity) {
                                                        interflowActivity.jumpToPhoneAccount(11, null);
                                                    } else {
                                                        pageActivity.showPage(PhoneAccountActivity.PageType.LOGIN_QR_CODE.ordinal());
                                                    }
                                                }
                                            }
                                    );
                                    // This event is sent when the dialog appears, separately from
                                    // the events the two buttons send.
                                    PassportStatistics.sendEvent("accguard_unprodevlogin");
                                }

                                @Override
                                public void onTokenExpired() {
                                    activity.dismissLoadingBar();
                                    // Phone verification is switched on and device verification
                                    // off before the phone-verification entrance opens.
                                    LoginManager.getInstance().setPhoneVerifyRequired(true);
                                    LoginManager.getInstance().setDeviceVerifyRequired(false);
                                    if (activity instanceof InterflowActivity) {
                                        interflowActivity.jumpToPhoneAccount(16, null);
                                    } else {
                                        pageActivity.showPage(PhoneAccountActivity.PageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
                                    }
                                }

                                @Override
                                public void onErrorWithCode(String errorMessage, String errorCode) {
                                    activity.dismissLoadingBar();
                                    // The dialog shows only errorCode; the activity is passed as
                                    // its owner and null as the third argument.
                                    AccountDialogs.showDismissDialog(activity, errorCode, null);
                                }
                            });
                        } else {
                            showLoginFailed();
                        }
                    }
                    @Override
                    public void onFailure(Object error) {
                        showLoginFailed();
                        // A network failure is logged after the failure toast appears.
                        PassportLog.log("XiaoMi", "get xiaomi openID  onNetWorkException");
                    }

                    // Shared by three cases: a null open id, a failed login and a request failure.
                    // It uses the activity captured by loginWithCode.
                    final void showLoginFailed(){
                        activity.dismissLoadingBar();
                        PassportManager.getUiHelper().showToast(
                                PassportManager.getContext(), "登录失败，请重试");
                    }

                }
        );
    }

    /********************************** OAuth 完毕，账号检测 ***********************************/
    /**
     * 多账号检测结果：有结果时展示多账号选择框
     *
     */
    @Override
    public void onAccountsLoaded(MultiAccountResult result) {
        // This closes the loading bar opened in checkLocalAccounts before the check started.
        activityRef.get().dismissLoadingBar();
        // A null or unsuccessful result leads straight to navigateAfterLogin, the same thing that
        // cancelling the dialog does.
        if (result != null && result.success) {
            accountDialog = new MultiAccountDialog();
            accountDialog.setOnCanclClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateAfterLogin();
                }
            });
            // The dialog receives the presenter created in checkLocalAccounts, the check result
            // and the current activity.
            accountDialog.init(accountChecker, result, activityRef.get());
            accountDialog.show(activityRef.get().getSupportFragmentManager(), "multiAccount");
        } else {
            // 无结果时直接进入登录后的页面
            navigateAfterLogin();
        }
    }

    @Override
    public void onAuthResult(String bizCode, String bizMsg, String token) {
        final AccountBaseActivity activity = activityRef.get();
        accountDialog.dismiss();
        // With a token, the chosen account is logged in through the presenter; without one,
        // bizCode and bizMsg decide which error path to take.
        if (token != null) {
            activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
            accountChecker.loginWithToken(token, new ActionCallback() {
                @Override
                public void onSuccess() {
                    activity.dismissLoadingBar();
                    MultiAccountResult.AccountItem accountItem = LoginManager.getInstance().
                            getCurrentAccount();
                    // The success toast formats the current account's name, or an empty string
                    // when there is no current account, and the activity then finishes.
                    String text = String.format(
                            activity.getString(R.string.psdk_use_account_login),
                            accountItem != null ? accountItem.name : "");
                    PassportManager.getUiHelper().showToast(activity, text);
                    activity.finish();
                }

                @Override
                public void onFailure(String failCode, String failMessage) {
                    activity.dismissLoadingBar();
                    // On failure, a generic error dialog is shown with empty values; failCode and
                    // failMessage are not shown to the user.
                    AccountDialogs.showErrorCodeDialog(activity, null, null, "");
                }

                @Override
                public void onNetworkError() {
                    activity.dismissLoadingBar();
                    PassportManager.getUiHelper().showToast(activity,
                            R.string.psdk_tips_network_fail_and_try);
                }
            });
        } else {
            // For bizCode "P00606", the retry count is set to 4 and the phone-verification
            // entrance opens with the current account's phone number, or an empty string if there
            // is no current account.
            if (bizCode != null && "P00606".equals(bizCode)) {
                MdeviceManager.getInstance().setRetryCount(4);
                Bundle bundle = new Bundle();
                bundle.putString("phoneNumber", LoginManager.getInstance().getCurrentAccount()
                        != null ? LoginManager.getInstance().getCurrentAccount().phone : "");
                if (activity instanceof InterflowActivity) {
                    ((InterflowActivity) activity).jumpToPhoneAccount(16, bundle);
                } else {
                    ((A_BaseUIPageActivity) activity).navigateToPage(PhoneAccountActivity.PageType.VERIFICATION_PHONE_ENTRANCE.ordinal(), true, bundle);
                }
            } else if (bizMsg != null) {
                // Any other code that comes with a message shows both in the error-code dialog;
                // without a message, only a network-failure toast appears.
                AccountDialogs.showErrorCodeDialog(activity, bizMsg, bizCode, "");
            } else {
                PassportManager.getUiHelper().showToast(activity,
                        R.string.psdk_tips_network_fail_and_try);
            }
        }
    }

    /**
     * 存在本地账号且未登录时进行多账号检测，否则直接进入登录后的页面
     *
     */
    protected void checkLocalAccounts() {
        // The check runs only when a local account exists and nobody is logged in; in every other
        // case navigateAfterLogin runs at once.
        if (PassportManager.getConfig().hasLocalAccount() && !PassportManager.getConfig().isLoggedIn()) {
            activityRef.get().showLoginLoadingBar(activityRef.get().getString(R.string.psdk_loading_wait));
            // Each call creates a new presenter that replaces the previous one, and its results
            // arrive through this handler's view callbacks.
            accountChecker = new MultiAccountPresenter(this);
            accountChecker.check();
        } else {
            navigateAfterLogin();
        }
    }

    private void navigateAfterLogin() {
        // When the LoginManager state is 0, the under-login page opens (jumpToPhoneAccount(0) for
        // InterflowActivity); any other state just finishes the activity.
        if (LoginManager.getInstance().getState() == 0) {
            if (activityRef.get() instanceof InterflowActivity) {
                ((InterflowActivity) activityRef.get()).jumpToPhoneAccount(0, null);
            } else {
                ((A_BaseUIPageActivity)(activityRef.get())).
                    showPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal());
            }
        } else {
            activityRef.get().finish();
        }
    }
}
