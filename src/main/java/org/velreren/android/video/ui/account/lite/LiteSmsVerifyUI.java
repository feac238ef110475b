/*
 * Runs a dialog in which the user types an SMS code sent to the phone number given in the
 * arguments, and submits it to the passport services. When the input reports every block filled,
 * onCodeComplete joins the digits into smsCode and, by pageAction, either verifies it as an SMS
 * login and trades the returned token for a login (actions 1, 4 and 5), or checks it against the
 * phone (all other actions). For action 9 that check goes on to a bind or login picked by the
 * phone and account states the login manager holds. Sends and resends share one SmsCallback, which
 * can detour through a captcha page and back through onActivityResult. A SmsCountdownHandler gets
 * message 1 whenever a code goes out and message 2 after most failed requests, and calls back
 * onTick and onFinish to drive the resend label. areaCode, phoneNumber, pageAction and smsCode are
 * read by every request, and each callback checks isAdded() before touching views.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.AccountService;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.account.SmsCallback;
import com.iqiyi.passportsdk.account.SmsVerifyCallback;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.LoadingDialog;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.login2.LoginTypeMapper;
import org.velreren.android.video.ui.account.login2.MaskUtils;
import org.velreren.android.video.ui.account.verify.SmsCountdownHandler;
import org.velreren.android.video.ui.account.view.ThemeUtil;

/**
 * Implements VerifyCodeListener so the code input can report completion, resend clicks and focus
 * requests. Implements CountdownListener so the countdown can drive the resend label. The
 * isAdded() checks in the callbacks matter because replies can arrive after the dialog has been
 * removed from its activity.
 */
public class LiteSmsVerifyUI extends LiteBaseFragment implements VerifyCodeListener, SmsCountdownHandler.CountdownListener {

    /**
     * Created in initViews from contentView. Almost every method dereferences it, so none of them
     * may run before onCreateDialog.
     */
    VerifyCodeInput codeInput;
    /**
     * Created lazily by the first showLoading and reused for every later request.
     */
    private LoadingDialog loadingDialog;

    private View contentView = null;
    /**
     * Starts empty. readArguments overwrites it with the argument value or empty, and restoreState
     * may take it from saved state.
     */
    private String areaCode = "";
    private String areaName = "";
    /**
     * The page_action_vcode argument, 0 when absent. It picks the verification path, the pingback
     * tag and the over-limit behaviour, and through LoginTypeMapper the request type sent with
     * every call.
     */
    private int pageAction;
    /**
     * Empty when the arguments lack the key, and null when there are no arguments at all;
     * restoreState treats both as missing.
     */
    private String phoneNumber;

    /**
     * Gets message 1 when a code is sent or the dialog opens, and message 2 after failures; it
     * reports back to this fragment through onTick and onFinish.
     */
    private SmsCountdownHandler countdownHandler = new SmsCountdownHandler(this);

    @Override
    public void onTick(int seconds) {
        // Puts the remaining seconds into the resend label and keeps it disabled, so the user
        // cannot ask for another code during the countdown.
        this.codeInput.resendText.setText(this.activity.getString(R.string.psdk_bind_phone_number_remain_counter, Integer.valueOf(seconds)));
        this.codeInput.resendText.setEnabled(false);
    }

    @Override
    public void onFinish() {
        // When the countdown ends, the label returns to its request text and becomes clickable
        // again, so onResendClick can fire.
        this.codeInput.resendText.setText(R.string.psdk_bind_phone_number_get_verify_code);
        this.codeInput.resendText.setEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1505 is the request code that onNeedCaptcha passes to the captcha page. Any other result
        // leaves the code unsent. A result without data still triggers a resend, with a null token.
        if (requestCode == 1505 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                this.token = data.getStringExtra("token");
            } else {
                this.token = null;
            }
            // Passing true makes sendVerifyCode send the captcha token with the request.
            sendVerifyCode(true);
        }
    }

    /**
     * Wraps the bundle into a new instance and shows it as a dialog. The bundle is read back in
     * readArguments, so its keys must match the names used there.
     */
    public static void show(FragmentManager fragmentManager, String tag, Bundle args) {
        LiteSmsVerifyUI fragment = new LiteSmsVerifyUI();
        fragment.setArguments(args);
        fragment.show(fragmentManager, tag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending message 1, so a countdown started by restoreState or sendVerifyCode
        // stops ticking against views that are gone.
        this.countdownHandler.removeMessages(1);
    }

    private void initViews() {
        // The input binds to views inside contentView, so contentView must already be inflated.
        this.codeInput = new VerifyCodeInput(this.contentView, this);
        // Back dismisses only this dialog and leaves the host activity running. onDetach may then
        // reopen the SMS login page.
        this.contentView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportStatistics.sendPingback("psprt_back", LiteSmsVerifyUI.this.getPingbackTag());
                LiteSmsVerifyUI.this.hideKeyboard(LiteSmsVerifyUI.this.codeInput.getCurrentBlock());
                LiteSmsVerifyUI.this.dismiss();
            }
        });
        // Close finishes the whole host activity, not just this dialog.
        this.contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportStatistics.sendPingback("psprt_close", LiteSmsVerifyUI.this.getPingbackTag());
                LiteSmsVerifyUI.this.hideKeyboard(LiteSmsVerifyUI.this.codeInput.getCurrentBlock());
                LiteSmsVerifyUI.this.activity.finish();
            }
        });
    }

    /**
     * Resets the input after a rejected code. Pending digits are dropped, every line view is
     * enabled and marked selected, the message is toasted, focus returns to block 0 and every
     * block is emptied. With clearScheduled set, the input's clearRunnable runs 850 ms after the
     * error appears.
     */
    public void showError(String message, String msgCode) {
        this.codeInput.pendingDigits = null;
        for (View v : this.codeInput.lineViews) {
            v.setEnabled(true);
            v.setSelected(true);
        }
        PassportManager.getToastHelper().showToast(this.activity, message);
        this.codeInput.currentIndex = 0;
        this.codeInput.getCurrentBlock().requestFocus();
        for (TextView edit : this.codeInput.blockEdits) {
            edit.setText(null);
        }
        this.codeInput.clearScheduled = true;
        this.codeInput.clearHandler.postDelayed(this.codeInput.clearRunnable, 850);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Saved state is used only when the arguments gave no phone number. Because readArguments
        // runs first, the arguments take priority.
        if (TextUtils.isEmpty(this.phoneNumber) && savedInstanceState != null) {
            this.phoneNumber = savedInstanceState.getString("phoneNumber");
            this.areaCode = savedInstanceState.getString("areaCode");
        }
        // Shows the number as MaskUtils formats it from the area code and phone, so the phone must
        // be resolved above before this line.
        this.codeInput.smsPhoneText.setText(buildMaskedPhone());
        // Posts message 1 without requesting a code here; sendVerifyCode posts the same message
        // when a code actually goes out.
        this.countdownHandler.sendEmptyMessage(1);
        this.codeInput.pendingDigits = null;
    }

    private String buildMaskedPhone() {
        return MaskUtils.maskPhone(this.areaCode, this.phoneNumber);
    }

    /**
     * Runs only after checkPhoneVerify succeeds on action 9. The pair (phoneState, accountState)
     * picks one request, each carrying smsCode: (0,1) binds the phone, (0,0) calls loginByPhone,
     * (1,0) calls loginByCode and (1,1) calls loginByQrCode. Any other pair makes no request.
     */
    private void handleLoginStatus() {
        VerifyPhoneResult result = LoginManager.getInstance().getVerifyPhoneResult();
        if (result.phoneState == 0 && result.accountState == 1) {
            bindPhone(true);
        } else if (result.phoneState == 0 && result.accountState == 0) {
            AccountService.getInstance().loginByPhone(areaCode, phoneNumber, smsCode, new ResultCallback() {

                @Override
                public void onSuccess() {
                    PassportStatistics.sendPingback("ol_verification_ok");
                    if (LiteSmsVerifyUI.this.isAdded()) {
                        LiteSmsVerifyUI.this.hideKeyboard(LiteSmsVerifyUI.this.codeInput.getCurrentBlock());
                        LiteSmsVerifyUI.this.dismissLoading();
                        LiteSmsVerifyUI.this.activity.finish();
                    }
                }
            });
        } else if (result.phoneState == 1 && result.accountState == 0) {
            AccountService.getInstance().loginByCode(areaCode, phoneNumber, smsCode, new ResultCallback() {

                @Override
                public void onSuccess() {
                    PassportStatistics.sendPingback("login_account", getPingbackTag());
                    if (LiteSmsVerifyUI.this.isAdded()) {
                        LiteSmsVerifyUI.this.hideKeyboard(LiteSmsVerifyUI.this.codeInput.getCurrentBlock());
                        LiteSmsVerifyUI.this.dismissLoading();
                        LiteSmsVerifyUI.this.activity.finish();
                    }
                }
            });
        } else if (result.phoneState == 1 && result.accountState == 1) {
            // Read before the request is made, so the bind-success toast in onSuccess depends on
            // whether a user was logged in when the code was submitted.
            final boolean loggedIn = PassportManager.isLoggedIn();
            AccountService.getInstance().loginByQrCode(areaCode, phoneNumber, smsCode, new ResultCallback() {

                @Override
                public void onSuccess() {
                    PassportStatistics.sendPingback("ol_verification_setpwd");
                    if (LiteSmsVerifyUI.this.isAdded()) {
                        LiteSmsVerifyUI.this.hideKeyboard(codeInput.getCurrentBlock());
                        LiteSmsVerifyUI.this.dismissLoading();
                        if (loggedIn) {
                            PassportManager.getToastHelper().showToast(LiteSmsVerifyUI.this.activity, R.string.psdk_phone_my_account_bind_success);
                        }
                        LiteSmsVerifyUI.this.activity.finish();
                    }
                }
            });
        }
    }

    @Override
    public void onRequestInput(View view) {
        showKeyboard(view);
    }

    /**
     * Shared failure handling for the three login requests in handleLoginStatus; subclasses supply
     * only onSuccess. Both failure paths dismiss loading, hide the keyboard, post message 2 and
     * reset the input through showError. A network error shows the generic network text instead of
     * the server reason.
     */
    abstract class ResultCallback implements ActionCallback {

        @Override
        public void onFailure(String msgCode, String reason) {
            // This pingback, tagged with the server's msgCode, is sent even when the fragment is
            // gone; only the UI work below is guarded.
            PassportStatistics.sendPingback(getPingbackTag(), new String[]{msgCode});
            if (LiteSmsVerifyUI.this.isAdded()) {
                LiteSmsVerifyUI.this.dismissLoading();
                LiteSmsVerifyUI.this.hideKeyboard(codeInput.getCurrentBlock());
                LiteSmsVerifyUI.this.countdownHandler.sendEmptyMessage(2);
                LiteSmsVerifyUI.this.showError(reason, msgCode);
            }
        }

        @Override
        public void onNetworkError() {
            if (LiteSmsVerifyUI.this.isAdded()) {
                PassportStatistics.sendPingback("psprt_timeout", LiteSmsVerifyUI.this.getPingbackTag());
                LiteSmsVerifyUI.this.dismissLoading();
                LiteSmsVerifyUI.this.hideKeyboard(codeInput.getCurrentBlock());
                LiteSmsVerifyUI.this.countdownHandler.sendEmptyMessage(2);
                LiteSmsVerifyUI.this.showError(getString(R.string.psdk_net_err), null);
            }
        }
    }

    @Override
    public void onCodeComplete() {
        PassportStatistics.sendPingback("iv_sent", getPingbackTag());
        this.codeInput.pendingDigits = null;
        showLoading();
        // Reset before joining, so digits from an earlier attempt are not kept. For example,
        // blocks holding 4, 0, 7 and 1 give "4071".
        smsCode = "";
        for (EditText edit : codeInput.blockEdits) {
            smsCode += edit.getText().toString();
        }
        // Actions 1, 4 and 5 verify the code as an SMS login. Every other action, including 9,
        // checks it against the phone instead.
        if (pageAction == 4 || pageAction == 1 || pageAction == 5) {
            verifyCodeForAccount();
        } else {
            verifySmsCode();
        }
    }

    @Override
    public void onResendClick() {
        sendVerifyCode(false);
    }

    /**
     * One callback object serves every send, whether it came from a resend click or after a
     * captcha.
     */
    private SmsCallback smsCallback = new SmsCallback() {

        @Override
        public void onSuccess() {
            if (LiteSmsVerifyUI.this.isAdded()) {
                LiteSmsVerifyUI.this.dismissLoading();
                PassportManager.getToastHelper().showToast(LiteSmsVerifyUI.this.activity, R.string.psdk_phone_email_register_vcodesuccess);
                // After a successful send, focus goes back to block 0 with the keyboard up and
                // every block is emptied, ready for the new code.
                LiteSmsVerifyUI.this.codeInput.currentIndex = 0;
                LiteSmsVerifyUI.this.showKeyboard(LiteSmsVerifyUI.this.codeInput.getCurrentBlock());
                for (TextView edit : LiteSmsVerifyUI.this.codeInput.blockEdits) {
                    edit.setText(null);
                }
            }
        }

        @Override
        public void onFailure(String msgCode, String message) {
            // A failed send toasts the message and posts message 2. Unlike showError, it leaves
            // any typed digits in place.
            PassportStatistics.sendPingback(getPingbackTag(), new String[]{msgCode});
            if (LiteSmsVerifyUI.this.isAdded()) {
                LiteSmsVerifyUI.this.dismissLoading();
                LiteSmsVerifyUI.this.countdownHandler.sendEmptyMessage(2);
                PassportManager.getToastHelper().showToast(LiteSmsVerifyUI.this.activity, message);
            }
        }

        @Override
        public void onNetworkError() {
            if (LiteSmsVerifyUI.this.isAdded()) {
                PassportStatistics.sendPingback("psprt_timeout", LiteSmsVerifyUI.this.getPingbackTag());
                LiteSmsVerifyUI.this.dismissLoading();
                LiteSmsVerifyUI.this.countdownHandler.sendEmptyMessage(2);
                PassportManager.getToastHelper().showToast(LiteSmsVerifyUI.this.activity, R.string.psdk_net_err);
            }
        }

        @Override
        public void onError(String message) {
            // Unlike the other failure paths, this one posts no countdown message, so the
            // countdown keeps running.
            if (LiteSmsVerifyUI.this.isAdded()) {
                LiteSmsVerifyUI.this.dismissLoading();
                PassportManager.getToastHelper().showToast(LiteSmsVerifyUI.this.activity, message);
            }
        }

        @Override
        public void onSmsOverLimit() {
            if (LiteSmsVerifyUI.this.isAdded()) {
                LiteSmsVerifyUI.this.dismissLoading();
                // Actions 2, 3, 4 and 5 get a two-button dialog; any other action gets only a
                // toast.
                if (isOverLimitScene()) {
                    LiteSmsVerifyUI.this.hideKeyboard(codeInput.getCurrentBlock());
                    AccountDialogs.createTwoButtonDialog(LiteSmsVerifyUI.this.activity, LiteSmsVerifyUI.this.getString(R.string.psdk_sms_over_limit_tips), LiteSmsVerifyUI.this.getString(R.string.psdk_btn_cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    }, LiteSmsVerifyUI.this.getString(R.string.psdk_sms_btn_use_up), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Turns off lite login state, then opens PhoneAccountActivity with
                            // action id 26, the current number, the area code and this page
                            // action, and finishes the host activity.
                            LoginManager.getInstance().setLiteLoginState(false);
                            Intent intent = new Intent();
                            intent.setClass(LiteSmsVerifyUI.this.activity, PhoneAccountActivity.class);
                            intent.putExtra("actionid", 26);
                            intent.putExtra("phoneNumber", LiteSmsVerifyUI.this.phoneNumber);
                            intent.putExtra("areaCode", LiteSmsVerifyUI.this.areaCode);
                            intent.putExtra("page_action_upsms", getPageAction());
                            LiteSmsVerifyUI.this.activity.startActivity(intent);
                            LiteSmsVerifyUI.this.activity.finish();
                        }
                    });
                } else {
                    PassportManager.getToastHelper().showToast(LiteSmsVerifyUI.this.activity, R.string.psdk_sms_over_limit_tips);
                }
            }
        }

        @Override
        public void onNeedCaptcha() {
            if (LiteSmsVerifyUI.this.isAdded()) {
                LiteSmsVerifyUI.this.dismissLoading();
                // Request code 1505 brings the captcha result back to onActivityResult, which
                // resends with the returned token.
                LoginHelper.openCaptchaPage(LiteSmsVerifyUI.this.activity, LiteSmsVerifyUI.this, 1505);
            }
        }
    };
    /**
     * The digits joined in onCodeComplete; every verify, bind and login request sends this value.
     */
    private String smsCode;
    /**
     * Captcha token from the latest RESULT_OK in onActivityResult, possibly null. Only
     * sendVerifyCode(true) reads it.
     */
    private String token;

    /**
     * Action 9 reports under its own tag and every other action shares one. This tag is also the
     * event name for the failure pingbacks that carry msgCode.
     */
    final String getPingbackTag() {
        if (this.pageAction == 9) {
            return "ol_verification_sms";
        }
        return "sl_input_verification";
    }

    /**
     * Checks the code against the phone using the mapped request type. On success it posts message
     * 2 and shows a success toast. Only action 9 continues to handleLoginStatus, whose callbacks
     * dismiss the loading dialog.
     */
    private void verifySmsCode() {
        AccountService.getInstance().checkPhoneVerify(this.areaCode, this.smsCode, this.phoneNumber, getRequestType(), new ActionCallback() {

            @Override
            public void onSuccess() {
                if (LiteSmsVerifyUI.this.isAdded()) {
                    LiteSmsVerifyUI.this.countdownHandler.sendEmptyMessage(2);
                    PassportManager.getToastHelper().showToast(LiteSmsVerifyUI.this.activity, R.string.psdk_phone_my_account_vcode_success);
                    if (pageAction == 9) {
                        handleLoginStatus();
                    }
                }
            }

            @Override
            public void onFailure(String msgCode, String reason) {
                PassportStatistics.sendPingback(getPingbackTag(), new String[]{msgCode});
                if (LiteSmsVerifyUI.this.isAdded()) {
                    LiteSmsVerifyUI.this.dismissLoading();
                    LiteSmsVerifyUI.this.countdownHandler.sendEmptyMessage(2);
                    LiteSmsVerifyUI.this.showError(reason, msgCode);
                }
            }

            @Override
            public void onNetworkError() {
                if (LiteSmsVerifyUI.this.isAdded()) {
                    PassportStatistics.sendPingback("psprt_timeout", LiteSmsVerifyUI.this.getPingbackTag());
                    LiteSmsVerifyUI.this.dismissLoading();
                    LiteSmsVerifyUI.this.countdownHandler.sendEmptyMessage(2);
                    LiteSmsVerifyUI.this.showError(getString(R.string.psdk_net_err), null);
                }
            }
        });
    }

    /**
     * Verifies the code as an SMS login. On success it passes the returned token and needEditInfo
     * straight to completeSmsLogin with no isAdded check; that method checks isAdded only inside
     * its own callback.
     */
    private void verifyCodeForAccount() {
        PassportManager.verifySmsLogin(getRequestType(), this.areaCode, this.phoneNumber, this.smsCode, new SmsVerifyCallback() {
            @Override
            public void onSuccess(String token, boolean needEditInfo) {
                completeSmsLogin(token, needEditInfo);
            }

            @Override
            public void onFailure(String errMsg) {
                if (LiteSmsVerifyUI.this.isAdded()) {
                    LiteSmsVerifyUI.this.dismissLoading();
                    LiteSmsVerifyUI.this.countdownHandler.sendEmptyMessage(2);
                    // Only errors with these two prefixes go to a dismissible dialog. This path
                    // skips showError, so the typed digits stay.
                    if (!TextUtils.isEmpty(errMsg) && (errMsg.startsWith("P00182") || errMsg.startsWith("P00180"))) {
                        // the text to show follows the '#' separator
                        int index = errMsg.indexOf("#");
                        // If there is no '#', indexOf returns -1 and substring(0) keeps the whole
                        // string. For example, "P00180#abc" gives "abc".
                        String msg = errMsg.substring(index + 1);
                        AccountDialogs.showDismissDialog(LiteSmsVerifyUI.this.activity, msg, null);
                        return;
                    }
                    LiteSmsVerifyUI.this.showError(errMsg, null);
                }
            }

            @Override
            public void onNetworkError() {
                if (LiteSmsVerifyUI.this.isAdded()) {
                    LiteSmsVerifyUI.this.dismissLoading();
                    PassportStatistics.sendPingback("psprt_timeout", getPingbackTag());
                    LiteSmsVerifyUI.this.countdownHandler.sendEmptyMessage(2);
                    LiteSmsVerifyUI.this.showError(getString(R.string.psdk_net_err), null);
                }
            }
        });
    }

    /**
     * Second step of the SMS login: loginBySmsToken trades the verify token for a login. On
     * success, the pingback and the last-login-way record happen even if the fragment is already
     * gone.
     */
    private void completeSmsLogin(String verifyToken, final boolean needEditInfo) {
        PassportManager.loginBySmsToken(this.areaCode, this.phoneNumber, verifyToken, new ActionCallback() {

            @Override
            public void onSuccess() {
                PassportStatistics.sendPingback("mbasmslgnok");
                LoginPreferences.setLastLoginWay("LoginBySMSUI");
                if (LiteSmsVerifyUI.this.isAdded()) {
                    LiteSmsVerifyUI.this.hideKeyboard(codeInput.getCurrentBlock());
                    LiteSmsVerifyUI.this.dismissLoading();
                    // If needEditInfo is set and edit info is available, only this dialog is
                    // dismissed and the activity hosts LiteEditInfoUI. Otherwise the activity
                    // finishes, with a registration toast when edit info was wanted but
                    // unavailable.
                    if (needEditInfo) {
                        if (EditInfoUtils.isAvailable()) {
                            LiteEditInfoUI.launch(LiteSmsVerifyUI.this.activity);
                            dismiss();
                        } else {
                            PassportManager.getToastHelper().showToast(LiteSmsVerifyUI.this.activity, getString(R.string.psdk_phone_my_account_reg_success));
                            LiteSmsVerifyUI.this.activity.finish();
                        }
                    } else {
                        LiteSmsVerifyUI.this.activity.finish();
                    }
                }
            }

            @Override
            public void onFailure(String msgCode, String reason) {
                PassportStatistics.sendPingback(getPingbackTag(), new String[]{msgCode});
                if (LiteSmsVerifyUI.this.isAdded()) {
                    LiteSmsVerifyUI.this.dismissLoading();
                    LiteSmsVerifyUI.this.countdownHandler.sendEmptyMessage(2);
                    LiteSmsVerifyUI.this.showError(reason, msgCode);
                }
            }

            @Override
            public void onNetworkError() {
                if (LiteSmsVerifyUI.this.isAdded()) {
                    PassportStatistics.sendPingback("psprt_timeout", LiteSmsVerifyUI.this.getPingbackTag());
                    LiteSmsVerifyUI.this.dismissLoading();
                    LiteSmsVerifyUI.this.countdownHandler.sendEmptyMessage(2);
                    LiteSmsVerifyUI.this.showError(getString(R.string.psdk_net_err), null);
                }
            }
        });
    }

    /**
     * Binds the phone with the typed code. isSend is passed straight through, and an empty string
     * fills the argument after the code.
     */
    private void bindPhone(boolean isSend) {
        AccountService.getInstance().bindPhoneNumber(isSend, this.areaCode, this.phoneNumber, this.smsCode, "", new ActionCallback() {

            @Override
            public void onSuccess() {
                PassportStatistics.sendPingback("ol_verification_setpwd");
                if (LiteSmsVerifyUI.this.isAdded()) {
                    LiteSmsVerifyUI.this.hideKeyboard(LiteSmsVerifyUI.this.codeInput.getCurrentBlock());
                    LiteSmsVerifyUI.this.dismissLoading();
                    PassportManager.getToastHelper().showToast(LiteSmsVerifyUI.this.activity, R.string.psdk_phone_my_account_bind_success);
                    LiteSmsVerifyUI.this.activity.finish();
                }
            }

            @Override
            public void onFailure(String msgCode, String reason) {
                PassportStatistics.sendPingback(getPingbackTag(), new String[]{msgCode});
                if (LiteSmsVerifyUI.this.isAdded()) {
                    LiteSmsVerifyUI.this.dismissLoading();
                    LiteSmsVerifyUI.this.hideKeyboard(LiteSmsVerifyUI.this.codeInput.getCurrentBlock());
                    LiteSmsVerifyUI.this.countdownHandler.sendEmptyMessage(2);
                    // P00183 shows the server reason in a dismissible dialog instead of resetting
                    // the input; every other code goes through showError.
                    if ("P00183".equals(msgCode)) {
                        AccountDialogs.showDismissDialog(LiteSmsVerifyUI.this.activity, reason, null);
                        return;
                    }
                    LiteSmsVerifyUI.this.showError(reason, msgCode);
                }
            }

            @Override
            public void onNetworkError() {
                if (LiteSmsVerifyUI.this.isAdded()) {
                    PassportStatistics.sendPingback("psprt_timeout", getPingbackTag());
                    LiteSmsVerifyUI.this.dismissLoading();
                    LiteSmsVerifyUI.this.hideKeyboard(LiteSmsVerifyUI.this.codeInput.getCurrentBlock());
                    LiteSmsVerifyUI.this.countdownHandler.sendEmptyMessage(2);
                    LiteSmsVerifyUI.this.showError(getString(R.string.psdk_net_err), null);
                }
            }
        });
    }

    /**
     * Shows loading and posts message 1 before the request goes out, so the countdown is already
     * under way while the send is pending; smsCallback posts message 2 on failure.
     */
    private void sendVerifyCode(boolean isSend) {
        showLoading();
        PassportStatistics.sendPingback("iv_resent", getPingbackTag());
        this.countdownHandler.sendEmptyMessage(1);
        if (isSend) {
            // The token variant, used after a captcha. The token is null when the captcha result
            // came back without data.
            AccountService.getInstance().sendCode(getRequestType(), this.phoneNumber, this.areaCode, this.token, this.smsCallback);
        } else {
            AccountService.getInstance().sendCode(getRequestType(), this.phoneNumber, this.areaCode, this.smsCallback);
        }
    }

    @Override
    protected int getPageAction() {
        return pageAction;
    }

    @Override
    protected void showLoading() {
        String message = this.activity.getString(R.string.psdk_loading_wait);
        try {
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingDialog(this.activity);
                this.loadingDialog.getWindow().setGravity(Gravity.CENTER);
                this.loadingDialog.setMessage(message);
                this.loadingDialog.setCancelable(true);
                this.loadingDialog.setCanceledOnTouchOutside(false);
                this.loadingDialog.setUseLoadingAnim(true);
            }
            if (!PassportUtils.isEmpty(message)) {
                this.loadingDialog.setTips(message);
            }
            this.loadingDialog.show();
        } catch (Exception e) {
            PassportLog.log("showLoading", e.toString());
        }
    }

    @Override
    protected void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Actions for which an over-limit reply in smsCallback opens the two-button dialog instead of
     * a plain toast.
     */
    private boolean isOverLimitScene() {
        return this.pageAction == 4 ||
                this.pageAction == 5 ||
                this.pageAction == 3 ||
                pageAction == 2;
    }

    /** The SMS request type of the "page_action_vcode" this page was opened with, as the code was sent. */
    private int getRequestType() {
        return LoginTypeMapper.mapLoginTypeToCode(pageAction);
    }

    /**
     * When a key is missing, phone and area code become empty, areaName becomes null and
     * pageAction becomes 0. With no bundle at all, every field keeps its initial value, which
     * leaves phoneNumber null.
     */
    private void readArguments() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.phoneNumber = bundle.getString("phoneNumber", "");
            this.areaCode = bundle.getString("areaCode", "");
            this.areaName = bundle.getString("areaName");
            this.pageAction = bundle.getInt("page_action_vcode");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = View.inflate(this.activity, R.layout.psdk_lite_verify_sms, null);
        readArguments();
        initViews();
        this.restoreState(savedInstanceState);
        ThemeUtil.applyTheme(activity);
        PassportStatistics.sendPingback(getPingbackTag());
        return this.createDialog(contentView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the dialog resumes, the keyboard comes up on whichever block the input
        // currently points at.
        showKeyboard(this.codeInput.getCurrentBlock());
    }

    @Override
    public void onDetach() {
        // Unless the host activity's finished flag is set or a user is logged in, leaving this
        // dialog opens the SMS login page again.
        super.onDetach();
        if (!(this.activity.finished || PassportManager.isLoggedIn())) {
            LiteSmsLoginUI.launch(this.activity);
        }
    }

    /**
     * Hands a code from outside the dialog straight to the input blocks. It needs onCreateDialog
     * to have run, because codeInput is created in initViews.
     */
    public void fillCode(String code) {
        this.codeInput.fillCode(code);
    }
}
