/*
 * Collects a phone number and region code in a dialog fragment, asks AccountService to send an SMS
 * verification code, and on success opens LiteSmsVerifyUI with the number and code. onCreateDialog
 * wires the views, initAreaCode picks the starting region, and each edit or region change re-runs
 * isPhoneNumberValid to enable or disable submit. A submit click goes through setCoverPlayer,
 * which shows the loading state and calls sendCode; verifyCallback then restores the button and
 * either moves on, shows an error, offers an over-limit dialog, or opens a captcha page whose
 * result (request 1501) re-sends with a token. The ready flag is set only on success, and onDetach
 * reads it to decide whether to finish the host activity.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.AccountCallback;
import com.iqiyi.passportsdk.account.AccountService;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.view.ThemeUtil;

/**
 * 验证手机号页面
 */
public class LiteVerifyPhoneUI extends LiteBaseFragment {

    protected View rootView;

    /**
     * While a request runs, loadingView and loadingSubmitText are visible and submitText is
     * hidden; onComplete and dismissLoading swap them.
     */
    protected View loadingView;
    protected View submitLayout;
    protected TextView loadingSubmitText;
    protected TextView submitText;
    protected TextView regionText;
    protected EditText phoneEdit;

    /**
     * Stored without the "+", which is added only for display; its value selects the length rule
     * in isPhoneNumberValid.
     */
    protected String areaCode;
    /**
     * Set only from a captcha result (request 1501); it is null when the captcha page returned no
     * data.
     */
    private String token;
    /**
     * Read from the field at submit time, so the callbacks forward the number that was actually
     * sent, not later edits.
     */
    protected String phoneNumber;

    public static void launch(FragmentActivity container) {
        LiteVerifyPhoneUI fragment = new LiteVerifyPhoneUI();
        fragment.show(container.getSupportFragmentManager(), "LiteVerifyPhoneUI");
    }

    /**
     * The returned layout must contain every id looked up in onCreateDialog, or findViewById
     * returns null and the setup fails.
     */
    protected View inflateContentView() {
        return View.inflate(activity, R.layout.psdk_lite_verify_phone, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = inflateContentView();

        loadingView = rootView.findViewById(R.id.loading_view);

        submitLayout = rootView.findViewById(R.id.rl_btl);

        loadingSubmitText = (TextView) rootView.findViewById(R.id.tv_submit2);
        submitText = (TextView) rootView.findViewById(R.id.tv_submit);

        regionText = (TextView) rootView.findViewById(R.id.phone_my_account_region_choice);
        // Opens the region list with request code 0; the chosen Region comes back through
        // onActivityResult.
        rootView.findViewById(R.id.phone_my_account_region_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportStatistics.clickPingback("psprt_region", getPageName());
                hideKeyboard(phoneEdit);
                final Intent toAreaList = new Intent(activity, AreaCodeListActivity.class);
                toAreaList.putExtra("KEY_STYLE", 1);
                startActivityForResult(toAreaList, 0);
            }
        });

        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checked on every edit, e.g. with area code 86 the button is enabled only at
                // exactly 11 characters.
                submitText.setEnabled(isPhoneNumberValid());
                submitLayout.setEnabled(isPhoneNumberValid());
            }
        });
        submitLayout.setOnClickListener(submitClickListener);
        // The field starts empty, so submit starts disabled until afterTextChanged enables it.
        submitText.setEnabled(false);
        submitLayout.setEnabled(false);

        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportStatistics.clickPingback("psprt_close", getPageName());
				hideKeyboard(phoneEdit);
                // Closing finishes the whole host activity, not only this dialog.
                activity.finish();

            }
        });

        ThemeUtil.applyTheme(rootView);

        // Must run after regionText is found, because initAreaCode writes the "+code" label into
        // it.
        initAreaCode();

        sendShowPingback();

        return createDialog(rootView);
    }

    protected void sendShowPingback() {
        PassportStatistics.showPingback(getPageName());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Leaving without a successful send (ready still false) also finishes the host activity,
        // unless it is already marked finished.
        if (!ready && !activity.finished) {
            activity.finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new region changes the length rule, so validity is re-evaluated, e.g. switching from
        // 86 to 886 with 11 characters entered disables submit; the choice is saved for the next
        // launch.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // 选择区号
            Region region = data.getParcelableExtra("region");
            if (region != null) {
                areaCode = region.code;
                regionText.setText("+" + areaCode);
                submitText.setEnabled(isPhoneNumberValid());
                submitLayout.setEnabled(isPhoneNumberValid());
                LoginPreferences.setLastRegionCode(areaCode);
                LoginPreferences.setLastRegionName(region.name);
				showKeyboard(phoneEdit);
            }

        } else if (requestCode == 1501 && resultCode == Activity.RESULT_OK) {
            // 已验证
            token = null;
            // token is reset first so a result without extras does not reuse an earlier token; the
            // code is then re-sent through the captcha path.
            if (data != null) {
                token = data.getStringExtra("token");
            }
            setCoverPlayer(true);
        }
    }

    /**
     * A saved region code wins; otherwise the default is 886 in Taiwan mode and 86 in all other
     * cases.
     */
    protected void initAreaCode() {
        String code = LoginPreferences.getLastRegionCode();
        if (!TextUtils.isEmpty(code)) {
            areaCode = code;
        } else {
            areaCode = PassportManager.getClientConfig().isTaiwanMode() ? "886" : "86";
        }
        regionText.setText("+" + areaCode);
    }

    /**
     * Counts characters only: 86 needs exactly 11, 886 exactly 10, and any other region accepts
     * any non-empty input.
     */
    private boolean isPhoneNumberValid() {
        if ("86".equals(areaCode)) {
            return phoneEdit.length() == 11;
        } else if ("886".equals(areaCode)) {
            return phoneEdit.length() == 10;
        }
        return phoneEdit.length() != 0;
    }

    /**
     * A normal submit sends without a captcha token.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setCoverPlayer(false);
        }
    };

    /**
     * Shows loading first, then logs sl_relogin only when the last login way was LoginBySMSUI and
     * the page name is sms_login_embed, otherwise sl_login; true selects the sendCode overload
     * that carries the token.
     */
    private void setCoverPlayer(boolean isCaptchaRequired) {
        onComplete();
        if ("LoginBySMSUI".equals(LoginPreferences.getLastLoginWay()) && getPageName().equals("sms_login_embed")) {
            PassportStatistics.clickPingback("sl_relogin", getPageName());
        } else {
            PassportStatistics.clickPingback("sl_login", getPageName());
        }
        phoneNumber = phoneEdit.getText().toString();
        if (isCaptchaRequired) {
            AccountService.getInstance().sendCode(getBottomMargin(), phoneNumber, areaCode, token, verifyCallback);
        } else {
            AccountService.getInstance().sendCode(getBottomMargin(), phoneNumber, areaCode, verifyCallback);
        }
    }

    /**
     * The returned 9 is forwarded as the page_action_vcode and page_action_upsms extras.
     */
    @Override
    protected int getExtraHeight() {
        return 9;
    }

    @Override
    protected void onComplete() {
        // Makes submit unclickable so repeated taps cannot start a second request while one is
        // pending.
        submitLayout.setClickable(false);
        submitText.setVisibility(View.GONE);
        loadingSubmitText.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dismissLoading() {
        // Re-setting the listener makes the view clickable again in Android, which undoes
        // setClickable(false) from onComplete.
        submitLayout.setOnClickListener(submitClickListener);
        loadingView.setVisibility(View.GONE);
        loadingSubmitText.setVisibility(View.GONE);
        submitText.setVisibility(View.VISIBLE);
    }

    /**
     * Every branch calls dismissLoading first, so the submit button becomes usable again whatever
     * the outcome.
     */
    private AccountCallback verifyCallback = new AccountCallback() {

        @Override
        public void onSuccess() {
            LiteVerifyPhoneUI.this.dismissLoading();
            PassportManager
                    .getToastHelper()
                    .showToast(activity,
                            R.string.psdk_phone_email_register_vcodesuccess);
            hideKeyboard(phoneEdit);
            Bundle smsBundle = new Bundle();
            smsBundle.putString("phoneNumber",
                    phoneNumber);
            smsBundle.putString("areaCode", areaCode);
            smsBundle.putInt("page_action_vcode", getExtraHeight());
            // Request-active is cleared before the next screen is shown.
            LoginManager.get().setRequestActive(false);
            LiteSmsVerifyUI.show(activity.getSupportFragmentManager(), "LiteSmsVerifyUI", smsBundle);

            // ready must be set before dismiss, since dismissing detaches the fragment and
            // onDetach would otherwise finish the activity.
            ready = true;
            dismiss();
        }

        @Override
        public void onErrorDetail(String code, String message) {
            // The server error code is sent to errorPingback before the message is shown.
            PassportStatistics.errorPingback(getPageName(), new String[]{code});
            LiteVerifyPhoneUI.this.dismissLoading();
            PassportManager.getToastHelper().showToastMessage(activity, message);
        }

        @Override
        public void onTimeout() {
            LiteVerifyPhoneUI.this.dismissLoading();
            PassportStatistics.clickPingback("psprt_timeout", getPageName());
            PassportManager.getToastHelper().showToast(activity, R.string.psdk_net_err);
        }

        @Override
        public void onErrorMessage(String message) {
            LiteVerifyPhoneUI.this.dismissLoading();
            PassportManager.getToastHelper().showToastMessage(activity, message);
        }

        @Override
        public void onOverLimit() {
            LiteVerifyPhoneUI.this.dismissLoading();
			hideKeyboard(phoneEdit);
            PassportStatistics.clickPingback("psprt_P00174", getPageName());
            // Cancel only logs a pingback; the other button opens PhoneAccountActivity with the
            // number and area code and finishes this activity.
            AccountDialogs.createTwoButtonDialog(activity, getString(R.string.psdk_sms_over_limit_tips),
                    getString(R.string.psdk_btn_cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            PassportStatistics.clickPingback("psprt_P00174_1/2", getPageName());
                        }
                    }, getString(R.string.psdk_sms_btn_use_up),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            LoginManager.get().setRequestActive(false);
                            Intent intent = new Intent();
                            intent.setClass(activity, PhoneAccountActivity.class);
                            intent.putExtra("actionid", 26);
                            intent.putExtra("phoneNumber", phoneNumber);
                            intent.putExtra("areaCode", areaCode);
                            intent.putExtra("page_action_upsms", getExtraHeight());
                            activity.startActivity(
                                    intent);
                            activity.finish();
                            PassportStatistics.clickPingback("psprt_P00174_2/2", getPageName());
                        }
                    });
        }

        @Override
        public void onCaptchaRequired() {
            LiteVerifyPhoneUI.this.dismissLoading();
            // Passing this fragment with request code 1501 routes the captcha result back to
            // onActivityResult, which re-sends with the token.
            LoginHelper.openCaptchaPage(activity, getFragment(), 1501);
        }

    };

    /**
     * Used as the label in every pingback here and in the relogin check in setCoverPlayer, so
     * overriding it changes both.
     */
    protected String getPageName() {
        return "ol_verification_phone";
    }

    protected Fragment getFragment() {
        return this;
    }
}
