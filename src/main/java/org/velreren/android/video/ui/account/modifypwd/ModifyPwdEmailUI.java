/*
 * Collects an email address and asks the passport API to send a password-reset mail to it. If a
 * logged-in account has a bound email, the input row is hidden, a masked form of that address is
 * shown, and sending is enabled at once. Otherwise the send button tracks whether the typed text
 * is a valid address. A successful send stores the address through MdeviceManager and moves to the
 * sent page; a failure shows either the returned message or a network toast.
 */
package org.velreren.android.video.ui.account.modifypwd;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;

import org.velreren.android.video.ui.account.PhoneAccountActivity.PageType;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.view.EmailAutoComplete;

public class ModifyPwdEmailUI extends AccountBaseUIPage {
    private View emailLayout;
    private TextView bindEmailText;
    private EmailAutoComplete emailInput;
    private TextView sendEmailButton;
    private ImageView clearEmailIcon;
    /**
     * Set only while logged in; getInputEmail falls back to it when the input is empty.
     */
    private String boundEmail;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modifypwd_email;
    }

    @Override
    protected String bindActivity() {
        return "ModifyPwdEmailUI";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view;
        restoreBoundEmail();

        initViews();
        LoginHelper.showSoftKeyboard(emailInput, activity);
        onPageShown();
    }

    private void restoreBoundEmail() {
        if(PassportManager.isLoggedIn()) {
            boundEmail = PassportAccountInfo.getBoundEmail();
        }
    }

    public void initViews() {
        emailLayout = contentView.findViewById(R.id.rl_modifypwd_emailaddress);
        bindEmailText = (TextView) contentView.findViewById(R.id.tv_modifypwd_bindemail);
        emailInput = (EmailAutoComplete) contentView.findViewById(R.id.phoneMyAccountEmail);
        sendEmailButton = (TextView) contentView.findViewById(R.id.tv_sendemail);
        // This watcher uses clearEmailIcon, which is assigned only at the end of this method, so
        // it relies on no text change happening before then.
        emailInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if(s != null && s.length() > 0) {
                    clearEmailIcon.setVisibility(View.VISIBLE);
                } else {
                    clearEmailIcon.setVisibility(View.GONE);
                }
                if(s != null) {
                    // The button is enabled only for non-empty text that
                    // PassportUtils.isValidEmail accepts.
                    boolean validBtn = (s.toString().length() != 0 && PassportUtils.isValidEmail(s.toString()));
                    sendEmailButton.setEnabled(validBtn);
                }
            }
        });
        sendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendModifyEmail();
            }
        });

        if(!TextUtils.isEmpty(boundEmail)) {
            emailLayout.setVisibility(View.GONE);
            bindEmailText.setVisibility(View.VISIBLE);

            // mask the local part of the bound address, keeping its first and last characters
            String prefix = boundEmail.split("@")[0];
            String maskPrefix = null;
            int length = prefix.length();
            char first = prefix.charAt(0);
            char last = prefix.charAt(length - 1);
            maskPrefix = first + "";
            for(int i = 0; i < length - 2; i++) {
                maskPrefix = maskPrefix + "*";
            }
            maskPrefix = maskPrefix + last;
            String mask = boundEmail.replace(prefix, maskPrefix);
            String out = String.format(getString(R.string.psdk_modify_pwd_email_bind), mask);
            bindEmailText.setText(Html.fromHtml(out));
            // Enabled without typing because getInputEmail falls back to boundEmail.
            sendEmailButton.setEnabled(true);
            contentView.findViewById(R.id.phoneMyAccountDividerImage).setVisibility(View.GONE);
        }
        clearEmailIcon = (ImageView) contentView.findViewById(R.id.img_delete_t);
        clearEmailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailInput.setText("");
            }
        });
    }
    private void sendModifyEmail() {
        PassportStatistics.sendPingback("get_mil", getPingbackName());
        // Hides the keyboard and shows the loading bar before the request; each callback branch
        // dismisses the bar if the page is still added.
        LoginHelper.hideSoftKeyboard(activity);
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        PassportApi.requestModifyPwdEmail(getInputEmail(), new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                onEmailSent(data);
            }

            @Override
            public void onFailure(Object e) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    // A String failure is treated as a server message for the dialog; anything
                    // else, null included, is reported as a network timeout.
                    if (e != null && e instanceof String) {
                        AccountDialogs.showErrorCodeDialog(activity, (String)e, null, "");
                    } else {
                        PassportStatistics.sendPingback("psprt_timeout", getPingbackName());
                        PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                }
            }

            public void onEmailSent(Void result) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    // Stores the address the mail was requested for before moving to the sent
                    // page.
                    MdeviceManager.getInstance().setEnvInfo(getInputEmail());
                    activity.navigateToPage(PageType.MODIFY_PWD_SENT.ordinal(), true, null);
                }
            }
        });
    }

    private String getInputEmail() {
        String input = emailInput.getText().toString();
        // Typed text wins; empty input falls back to boundEmail, which stays null when not logged
        // in.
        return TextUtils.isEmpty(input) ? boundEmail : input;
    }

    @Override
    protected String getPingbackName() {
        return "al_findpwd_mil";
    }
}
