/*
 * Confirms that the reset email went to the address held in MdeviceManager's env info. It offers a
 * button that opens that mailbox's web site and a resend button guarded by a 60-second countdown.
 * The countdown runs on a static Handler that holds the page weakly and ticks once a second. Each
 * tick shows the remaining seconds with the button disabled, and the button is re-enabled after
 * zero. The back key returns to a page chosen from login state and the modify-password call
 * origin, or finishes the activity.
 */
package org.velreren.android.video.ui.account.modifypwd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;

import java.lang.ref.WeakReference;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.login2.LoginHelper;

/**
 * 告知修改密码邮件已经发送到邮箱<br>
 * 提供跳转到邮箱网页的按钮链接，可重发邮件
 */
public class ModifyPwdSentUI extends AccountBaseUIPage {

    private TextView emailName;
    private TextView resendButton;
    private TextView submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modifypwd_sent;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        this.contentView = contentView;
        bindViews();
        // Counting starts as soon as the page shows, so resend stays disabled for the first 60
        // seconds.
        startCountdown();
        onPageShown();
    }

    @Override
    protected String bindActivity() {
        return "ModifyPwdSentUI";
    }

    @Override
    protected String getPingbackName(){
        return "al_findpwd_input_verification";
    }
    
    private void bindViews() {
        emailName = (TextView) contentView.findViewById(R.id.tv_emailsent_name);
        resendButton = (TextView) contentView.findViewById(R.id.tv_emailsent_resend);
        submitButton = (TextView) contentView.findViewById(R.id.tv_submit);
        // The env info string serves as the email address here, for the mail link, and for
        // resendMail.
        String email = MdeviceManager.getInstance().getEnvInfo();
        String mailSent = String.format(getString(R.string.psdk_modify_pwd_emailsent_text2), email);
        emailName.setText(Html.fromHtml(mailSent));
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown restarts immediately after the request is fired, without waiting
                // for its result.
                resendMail();
                startCountdown();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassportStatistics.sendClick("go2mil", getPingbackName());
                LoginHelper.openUrl(buildMailUrl(MdeviceManager.getInstance().getEnvInfo()));
            }
        });
    }

    private String buildMailUrl(String mail) {
        String mailAddress = "";
        if (!TextUtils.isEmpty(mail)) {
            String[] slices = mail.split("@");
            mailAddress = "http://mail.";
            String domain = slices[1];
            if ("gmail.com".equals(domain)) {
                mailAddress += "google.com";
            } else {
                mailAddress += domain;
            }
        }
        return mailAddress;
    }

    //重发邮件
    private void resendMail() {
        PassportStatistics.sendClick("iv_resent", getPingbackName());
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        String mail = MdeviceManager.getInstance().getEnvInfo();
        PassportApi.resendEmail(mail, new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                // isAdded guards UI work when the callback arrives after the page has left its
                // activity.
                if(isAdded()) {
                    activity.dismissLoadingBar();
                }
            }

            @Override
            public void onFailure(Object response) {
                if(isAdded()) {
                    activity.dismissLoadingBar();
                    // A failed resend restarts the 60-second countdown from the top.
                    startCountdown();
                    // A String response is shown as the server's error message. Anything else,
                    // including null, is treated as a network failure.
                    if (response != null && response instanceof String) {
                        AccountDialogs.showErrorCodeDialog(activity, (String)response, null, "");
                    } else {
                        PassportStatistics.sendClick("psprt_timeout", getPingbackName());
                        PassportManager.getClientUi().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                }
            }
        });
    }

    // 60秒重发计时显示
    private void showCountdown(int remaining) {
        // The button stays disabled while counting; the remaining seconds are formatted into the
        // retip string.
        resendButton.setText(activity.getString(
                R.string.psdk_modify_pwd_emailsent_retip, remaining));
        resendButton.setEnabled(false);
    }

    private void showResendEnabled() {
        resendButton.setText(R.string.psdk_modify_pwd_emailsent_resend);
        resendButton.setEnabled(true);
    }

    private void startCountdown() {
        // Created once and reused. start() resets the count and drops pending ticks, so repeated
        // calls never run two chains.
        if (timer == null) {
            timer = new ResendTimerHandler(this);
        }
        timer.start();
    }

    private ResendTimerHandler timer;

    @Override
    public void onDestroyView() {
        // Drops pending ticks so none arrive after the view is gone. timer is set because
        // onViewCreated always calls startCountdown.
        timer.removeMessages(1);
        super.onDestroyView();
    }
    
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; every other key returns false so it can be handled
        // elsewhere.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PassportStatistics.sendClick("psprt_back", getPingbackName());
            handleBackNavigation();
            handled = true;
        }
        return handled;
    }


    private void handleBackNavigation() {
        // Logged in with origin 4 goes to the under-login page. Logged out, origins 1, 2 and 3 go
        // to the phone, re-password and mail login pages. Every other case finishes the activity.
        int status = MdeviceManager.getInstance().getModifyPwdCall().from;
        if (PassportManager.isLogin()) {
            switch (status) {
                case 4:
                    activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), true, null);
                    break;
                default:
                    activity.finish();
            }
        } else {
            switch (status) {
                case 1:
                    activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_PHONE.ordinal(), true, null);
                    break;
                case 2:
                    activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_REPWD.ordinal(), true,null);
                    break;
                case 3:
                    activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_MAIL.ordinal(), true,null);
                    break;
                default:
                    activity.finish();
            }
        }
    }

    /**
     * 重发倒计时，使用弱引用避免Handler内存泄露
     */
    private static class ResendTimerHandler extends Handler {
        private WeakReference<ModifyPwdSentUI> pageRef;
        /**
         * Seconds still to count, decremented once per tick.
         */
        private int secondsLeft;

        public ResendTimerHandler(ModifyPwdSentUI page) {
            pageRef = new WeakReference<ModifyPwdSentUI>(page);
        }

        public void start() {
            // Removes queued ticks first, so a restart mid-count does not leave an older tick
            // chain running.
            removeMessages(1);
            secondsLeft = 60;
            // The first tick runs at once. From 60 it shows 59, then 58 and so on, one second
            // apart, down to 0. The next tick, about 60 seconds after start, re-enables resend.
            sendEmptyMessage(1);
        }

        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                if (secondsLeft > 0) {
                    secondsLeft--;
                    ModifyPwdSentUI page = pageRef.get();
                    // If the page has been collected, no further tick is queued and the chain
                    // stops.
                    if (page != null) {
                        page.showCountdown(secondsLeft);
                        sendEmptyMessageDelayed(1, 1000);
                    }
                } else {
                    // Reset here too, although start() sets 60 again before any new count.
                    secondsLeft = 60;
                    ModifyPwdSentUI page = pageRef.get();
                    if (page != null) {
                        page.showResendEnabled();
                    }
                }
            }
        }
    }
}
