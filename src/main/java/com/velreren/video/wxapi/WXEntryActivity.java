/*
 * Concrete WeChat callback activity that supplies the user-facing side of the auth flow driven by
 * its base class. The base hands each auth error code to handleLoginResp, which picks a toast and,
 * on any non-success code, routes back to the account screen and finishes. On success the base
 * starts a code exchange that reports through the listener held in mThirdpartyLoginCallback. Each
 * listener outcome dismisses the loading bar and then either broadcasts a result, opens a
 * follow-up phone-account or lite screen, or shows a dialog. Login type 1, read from LoginManager,
 * selects the lite account screen and lite statistics over the standard ones.
 */
package com.velreren.video.wxapi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.LoginActionListener;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;

public class WXEntryActivity extends WXEntryActivityAbstract {

    @Override
    protected void handleLoginResp(int errCode) {
        // Every switch branch assigns tips, so this initial value is never what gets shown.
        int tips = R.string.psdk_auth_ok;

        switch (errCode) {
            // Success only picks the toast; the activity stays open because the base class goes on
            // to exchange the code and report through the callback.
            case BaseResp.ErrCode.ERR_OK:
                tips = R.string.psdk_auth_ok;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                tips = R.string.psdk_auth_canc;
                toAccountActivity();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                tips = R.string.psdk_auth_err;
                toAccountActivity();
                break;
            // This code has no named ErrCode constant here; it is matched by value and shown with
            // the package-signature message.
            case -6:
                tips = R.string.psdk_auth_package_sign_err;
                toAccountActivity();
                break;
            default:
                tips= R.string.psdk_auth_exc;
                toAccountActivity();
                break;
        }
        // The toast is raised after toAccountActivity may already have called finish, using this
        // activity as the context.
        PassportManager.getUiHelper().showToast(this, tips);
    }


    @Override
    protected LoginActionListener getThirdpartyLoginCallback() {
        // The field is set during construction, so it is non-null by the time onCreate routes the
        // first intent through the base class.
        return mThirdpartyLoginCallback;
    }

    /**
     * Failure exit: reopens the lite account screen with argument 1 only when the current login is
     * of type 1, and finishes in either case.
     */
    private void toAccountActivity() {
        LoginManager.LoginInfo info = LoginManager.getInstance().getLoginInfo();
        if (info != null && info.loginType == 1) {
            LiteAccountActivity.start(this, 1);
        }
        finish();
    }

    /**
     * Success exit: broadcasts WX_LOGIN_SUCCESS locally through the passport context so listeners
     * outside this activity learn of the login, then closes.
     */
    private void endLogin() {
        LocalBroadcastManager.getInstance(PassportManager.getContext()).sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_SUCCESS"));
        finish();
    }

    /**
     * Receives the outcome of ThirdPartyLogin.loginWithCode; onStart is called by the base class
     * just before that call, so the loading bar shown there is dismissed first in every other
     * callback.
     */
    private LoginActionListener mThirdpartyLoginCallback = new LoginActionListener(){
        @Override
        public void onStart() {
            showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        }

        @Override
        public void onSuccess() {
            dismissLoadingBar();
            // Lite logins (type 1) log the lite variant of the same success event.
            LoginManager.LoginInfo info = LoginManager.getInstance().getLoginInfo();
            if (info != null && info.loginType == 1) {
                PassportStatistics.logLiteEvent("mba3rdlgnok_wx");
            } else {
                PassportStatistics.logEvent("mba3rdlgnok_wx");
            }

            // The last login type is recorded both in account info and, as the string "29", in
            // login preferences.
            PassportAccountInfo.setLastLoginType(29);

            LoginPreferences.setLastLoginWay(String.valueOf(29));
            PassportStatistics.logEvent("other_login");
            PassportManager.getUiHelper().showToast(WXEntryActivity.this,R.string.psdk_login_success);

            // A follow-up phone-account page (argument 3) is opened only when the login flag is
            // not 1 and quick login is available; endLogin still runs afterwards.
            if(PassportAccountInfo.getLoginFlag() != 1
                    && LoginHelper.canUseQuickLogin()) {
                LoginHelper.startPhoneAccount(WXEntryActivity.this, 3, false, -1);
            }

            endLogin();
        }

        @Override
        public void onFailure() {
            dismissLoadingBar();
            PassportManager.getUiHelper().showToast(WXEntryActivity.this,R.string.psdk_login_failure);
            toAccountActivity();
        }

        @Override
        public void onAccountFrozen() {
            //end login first
            LocalBroadcastManager.getInstance(PassportManager.getContext()).sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));

            dismissLoadingBar();
            // A frozen account is routed to the phone-account page with argument 9, after the end
            // broadcast.
            LoginHelper.startPhoneAccount(WXEntryActivity.this, 9, false, -1);
            finish();
        }

        @Override
        public void onPhoneVerify() {
            //end login first
            LocalBroadcastManager.getInstance(PassportManager.getContext()).sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));

            dismissLoadingBar();
            // Phone verification is routed to the phone-account page with argument 29.
            LoginHelper.startPhoneAccount(WXEntryActivity.this, 29, false, -1);
            finish();
        }

        @Override
        public void onMessage(String msg) {
            dismissLoadingBar();
            View.OnClickListener listener2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel counts as a failed login: failure toast, then back to the account
                    // screen.
                    PassportStatistics.logClickEvent("accguard_unprodevlogin_cancel", "accguard_unprodevlogin");
                    PassportManager.getUiHelper().showToast(WXEntryActivity.this,R.string.psdk_login_failure);
                    toAccountActivity();
                }
            };

            View.OnClickListener listener3 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK ends the pending login by broadcast and continues on the phone-account
                    // page with argument 12.
                    LocalBroadcastManager.getInstance(PassportManager.getContext()).sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));
                    PassportStatistics.logClickEvent("accguard_unprodevlogin_ok", "accguard_unprodevlogin");
                    LoginHelper.startPhoneAccount(WXEntryActivity.this, 12, false, -1);
                    finish();
                }

            };
            AccountDialogs.createTwoButtonDialog(WXEntryActivity.this, msg,
                    getString(R.string.psdk_btn_cancel), listener2,getString(R.string.psdk_btn_OK), listener3);
            PassportStatistics.logEvent("accguard_unprodevlogin");
        }

        @Override
        public void onTokenExpired() {
            dismissLoadingBar();
            LoginManager.LoginInfo info = LoginManager.getInstance().getLoginInfo();
            // Lite logins reopen the lite screen with argument 16 and send no end broadcast; other
            // logins broadcast the end and open the phone-account page with the same argument.
            if (info != null && info.loginType == 1) {
                LiteAccountActivity.start(WXEntryActivity.this, 16);
            } else {
                //end login first
                LocalBroadcastManager.getInstance(PassportManager.getContext()).sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));
                LoginHelper.startPhoneAccount(WXEntryActivity.this, 16, false, -1);
            }

            finish();
        }

        @Override
        public void onErrorWithCode(String code, String message) {
            // The error code is not used; the message is shown in a dialog with no dismiss
            // listener, and this callback does not finish the activity.
            dismissLoadingBar();
            AccountDialogs.showDismissDialog(WXEntryActivity.this, message, null);
        }
    };
}
