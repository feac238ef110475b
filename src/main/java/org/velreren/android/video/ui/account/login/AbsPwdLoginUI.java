/*
 * Provides the shared password-login page. It wires the password field, the show-password toggle,
 * the help and forgot-password links and the clear button. It sends credentials to a
 * LoginPresenterImpl and reacts to the presenter's LoginView callbacks. Subclasses supply the area
 * code, area name, the account identifier returned by getPhoneNumber and the fragment for
 * OtherWayView. Their bindActivity tag chooses statistics names and ModifyPwdCall values. Once the
 * presenter asks for a verification code, a VcodeEnterDialog is kept and reused, and its input
 * comes back through onCodeEntered. A successful login ends in a forced password change, phone
 * binding, or the parent class's multi-account check, which finishes in exitLogin here.
 */
package org.velreren.android.video.ui.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginContract;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginPresenterImpl;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.utils.PassportStatistics;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.VcodeEnterDialog;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;

public abstract class AbsPwdLoginUI extends AbsMultiAccountUI implements View.OnClickListener, LoginContract.LoginView, VcodeEnterDialog.CodeEnteredListener {
    protected TextView helpView;
    protected TextView loginButton;
    protected EditText passwordInput;
    private CheckBox showPasswordCheckBox;
    private TextView forgetPwdView;
    protected ImageView clearPasswordButton;

    protected OtherWayView otherWayView;

    /**
     * Created in onViewCreated before initViews registers any listener, so every click path finds
     * it set.
     */
    private LoginContract.LoginPresenter loginPresenter;
    /**
     * Null until the presenter first asks for a code in onVcodeRequired. After that it stays set
     * for the life of the page, so doLogin reopens it instead of calling the presenter directly.
     */
    private VcodeEnterDialog vcodeDialog;

    protected abstract String getAreaCode();

    protected abstract String getAreaName();

    protected abstract String getPhoneNumber();

    protected abstract Fragment getContentFragment();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast to PhoneAccountActivity, so attaching this page to any other context
        // throws ClassCastException.
        activity = (PhoneAccountActivity)context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        // The presenter must exist before initViews, because the listeners registered there call
        // into it.
        loginPresenter = new LoginPresenterImpl(this);
        initViews();
        PassportManager.getAccountHelper().getStatistics().trackIntent(activity.getIntent(), getPingbackName());
    }

    public void initViews() {
        otherWayView = (OtherWayView) contentView.findViewById(R.id.other_way_view);
        otherWayView.setFragment(getContentFragment());

        helpView = (TextView)contentView.findViewById(R.id.tv_help);
        loginButton = (TextView)contentView.findViewById(R.id.tv_login);
        passwordInput = (EditText) contentView.findViewById(R.id.et_pwd);
        showPasswordCheckBox = (CheckBox) contentView.findViewById(R.id.cb_show_passwd);
        forgetPwdView = (TextView) contentView.findViewById(R.id.tv_forget_pwd);
        clearPasswordButton = (ImageView) contentView.findViewById(R.id.img_delete_b);
        loginButton.setOnClickListener(this);

        // Help and forgot-password share the line_help divider. Disabling either one hides the
        // divider along with that link.
        if (PassportManager.getPassportSettings().isHelpEnabled()) {
            helpView.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.line_help).setVisibility(View.GONE);
            helpView.setVisibility(View.GONE);
        }

        if (PassportManager.getPassportSettings().isForgetPwdEnabled()) {
            forgetPwdView.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.line_help).setVisibility(View.GONE);
            forgetPwdView.setVisibility(View.GONE);
        }
        clearPasswordButton.setOnClickListener(this);

        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PassportStatistics.sendClick("psprt_swvisi", getPingbackName());
                    // Both the visible and hidden variations are set together with TYPE_CLASS_TEXT.
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Puts the cursor back at the end of the text after the input type is replaced.
                passwordInput.setSelection(passwordInput.length());
                // Stores the choice, which is read back below so the next load of the page starts
                // in the same mode.
                org.velreren.android.video.ui.account.login2.LoginPreferences.setPwdInputShown(isChecked);
            }
        });
        // setChecked fires the listener above only when the stored value differs from the
        // checkbox's current state. When it does, the listener also sends the swvisi statistic and
        // sets the input type again.
        boolean isShow = org.velreren.android.video.ui.account.login2.LoginPreferences.isPwdInputShown();
        if (isShow) {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        showPasswordCheckBox.setChecked(isShow);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Help and forgot-password clicks can only arrive when those links are enabled, because
        // their listeners are registered only in that case.
        if (id == R.id.tv_login) {
            doLogin();
        } else if (id == R.id.tv_help) {
            PassportStatistics.sendClick("psprt_help", getPingbackName());
            PassportManager.getAccountHelper().openHelp(activity);
        } else if (id == R.id.tv_forget_pwd) {
            forgetPassword();
        } else if (id == R.id.img_delete_b) {
            passwordInput.setText(null);
        }
    }

    private void doLogin() {
        // The statistics name depends on the subclass tag: mail and LoginByRepwdUI have their own
        // names, and every other tag uses login_btn.
        if ("LoginByMailUI".equals(bindActivity())) {
            PassportStatistics.sendClick("ml_login_btn", getPingbackName());
        } else if ("LoginByRepwdUI".equals(bindActivity())) {
            PassportStatistics.sendClick("relogin_btn", getPingbackName());
        } else {
            PassportStatistics.sendClick("login_btn", getPingbackName());
        }
        // After a code has been requested once, a login press only reopens the code dialog, and
        // the actual request waits for onCodeEntered. Otherwise the area name is stored in
        // LoginManager and the password is sent as typed.
        if (vcodeDialog != null) {
            vcodeDialog.show(activity.getSupportFragmentManager(), bindActivity());
        } else {
            LoginManager.getInstance().setAreaName(getAreaName());
            loginPresenter.login(getAreaCode(), getPhoneNumber(), passwordInput.getText().toString());
        }
        LoginHelper.hideSoftKeyboard(activity);
    }

    @Override
    public void onCodeEntered(String code) {
        // Sends the same area code, identifier and password as doLogin, plus the code from the
        // dialog, and sets the area name again first.
        PassportStatistics.sendClick("login_btn", getPingbackName());
        LoginManager.getInstance().setAreaName(getAreaName());
        loginPresenter.loginWithVcode(getAreaCode(), getPhoneNumber(), passwordInput.getText().toString(), code);
    }

    /**
     * A null message falls back to the stock wrong-password text. The first button opens SMS login
     * with area code, area name and number prefilled. The second starts forgetPassword. The third
     * only records a cancel. rpage is the statistics page for all three buttons.
     */
    private void showPwdWrongDialog(String message, final String rpage) {
        if (message == null) {
            message = activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_text);
        }
        AccountDialogs.showThreeButtonDialog(activity, message,
                activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_btn1), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportStatistics.sendClick("psprt_go2sl", rpage);
                        Bundle bundle = new Bundle();
                        bundle.putString("areaCode", getAreaCode());
                        bundle.putString("areaName", getAreaName());
                        bundle.putString("phoneNumber", getPhoneNumber());
                        activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_SMS.ordinal(), bundle);
                    }
                }, activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_btn2), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportStatistics.sendClick("lost_pwd", rpage);
                        forgetPassword();
                    }
                }, activity.getString(R.string.psdk_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportStatistics.sendClick("psprt_cncl", rpage);
                    }
                });
    }

    private void forgetPassword() {
        PassportStatistics.sendClick("psprt_findpwd", getPingbackName());
        LoginHelper.hideSoftKeyboard(activity);

        // The ModifyPwdCall value is chosen from the subclass tag: 1 for LoginByPhoneUI, 2 for
        // LoginByRepwdUI, 3 for LoginByMailUI and 0 for any other tag. The forced-change dialog
        // uses 5.
        if ("LoginByPhoneUI".equals(bindActivity())) {
            MdeviceManager.getInstance().setModifyPwdCall(ModifyPwdCall.create(1));
        } else if ("LoginByRepwdUI".equals(bindActivity())) {
            MdeviceManager.getInstance().setModifyPwdCall(ModifyPwdCall.create(2));
        } else if ("LoginByMailUI".equals(bindActivity())) {
            MdeviceManager.getInstance().setModifyPwdCall(ModifyPwdCall.create(3));
        } else {
            MdeviceManager.getInstance().setModifyPwdCall(ModifyPwdCall.create(0));
        }
        activity.showPage(PhoneAccountActivity.PageType.MODIFY_PWD_ENTRANCE.ordinal());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because otherWayView is assigned only in initViews.
        if (otherWayView != null) {
            otherWayView.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onSecurityVerify passes 2 to openCaptchaPage, matching this request code. The returned
        // token, or null when no data came back, is used to retry the password login with the
        // current field values. Request 102 with RESULT_OK is handled as a finished login. Every
        // result, whatever its codes, is also forwarded to OtherWayView.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String token = null;
            if (data != null) {
                token = data.getStringExtra("token");
            }
            loginPresenter.loginWithToken(getAreaCode(), getPhoneNumber(), passwordInput.getText().toString(), token);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            onLoginSuccess();
        }

        if (otherWayView != null) {
            otherWayView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showLoginLoading() {
        // Presenter callbacks can arrive after the fragment has been detached. The isAdded checks
        // here and below skip UI work in that case.
        if (!isAdded()) {
            return;
        }
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_login));
    }

    @Override
    public void hideLoading() {
        if (!isAdded()) {
            return;
        }
        activity.dismissLoadingBar();
    }

    @Override
    public void onLoginTimeout() {
        if (!isAdded()) {
            return;
        }
        // A pending code dialog is closed so it does not stay open over the timeout toast.
        if (vcodeDialog != null) {
            vcodeDialog.dismiss();
        }
        PassportStatistics.sendClick("psprt_timeout", getPingbackName());
        PassportManager.getToaster().showToast(activity, R.string.psdk_tips_network_fail_and_try);
    }

    @Override
    public void onLoginSuccess() {
        // The login way, the login type and the statistics are recorded before the isAdded check,
        // so they are kept even when the page is gone. Only the UI steps that follow are skipped.
        LoginPreferences.setLastLoginWay(bindActivity());
        PassportAccountInfo.setLoginType(0);
        PassportStatistics.sendClick("mbapwdlgnok");
        PassportManager.getAccountHelper().getStatistics().trackLoginSuccess();
        if (!isAdded()) {
            return;
        }
        if (vcodeDialog != null) {
            vcodeDialog.dismiss();
        }

        LoginHelper.hideSoftKeyboard(activity);

        // Checks run in order. A forced password change wins. Next, when quick login is usable,
        // the user goes to phone binding: BIND_PHONE_H5 if isH5BindPhone, otherwise
        // BIND_PHONE_NUMBER. Only when neither applies does the multi-account check run.
        if (LoginManager.getInstance().isMustChangePassword()) {
            showMustChangePwdDialog();
        } else {
            if (LoginHelper.canUseQuickLogin()) {
                if (PassportAccountInfo.isH5BindPhone()) {
                    activity.navigateToPage(PhoneAccountActivity.PageType.BIND_PHONE_H5.ordinal(), true, null);
                } else {
                    activity.navigateToPage(PhoneAccountActivity.PageType.BIND_PHONE_NUMBER.ordinal(), true, null);
                }
            } else {
                checkMultiAccount();
            }
        }
    }

    private void showMustChangePwdDialog() {
        // Login statuses 7, 17 and 30 close the activity without showing the dialog.
        if (LoginManager.getInstance().getLoginStatus() == 7
                || LoginManager.getInstance().getLoginStatus() == 17
                || LoginManager.getInstance().getLoginStatus() == 30) {
            activity.finish();
            return;
        }
        // The change button sets ModifyPwdCall 5 and opens the password reset page, and the cancel
        // button closes the activity. The CoAttack_tip statistic is sent after the dialog is
        // built.
        AccountDialogs.showInsecureDialog(activity,
                getString(R.string.psdk_phone_my_account_mustchangepsw0),
                getString(R.string.psdk_phone_my_account_mustchangepsw),
                getString(R.string.psdk_phone_my_account_mustchangepsw1),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportStatistics.sendClick("CoAttack_tip_chgpwd", "CoAttack_tip");
                        MdeviceManager.getInstance().setModifyPwdCall(ModifyPwdCall.create(5));
                        activity.navigateToPage(PhoneAccountActivity.PageType.MODIFY_PWD_ENTRANCE.ordinal(), true, null);
                    }
                }, getString(R.string.psdk_phone_my_account_mustchangepsw3),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportStatistics.sendClick("CoAttack_tip_cancel", "CoAttack_tip");
                        activity.finish();
                    }
                });
        PassportStatistics.sendClick("CoAttack_tip");
    }

    @Override
    public void onLoginFailed(String code, String message) {
        if (!isAdded()) {
            return;
        }
        if (vcodeDialog != null) {
            vcodeDialog.dismiss();
        }
        // Codes are matched in order. P00108 counts as unregistered only on the LoginByPhoneUI
        // page; on any other page it falls through to the generic toast. P00119 shows the stock
        // wrong-password text, and P00125 shows the server message in the same dialog. Any code
        // not listed gives a toast made of the message followed by the code in parentheses, so
        // message M with code C reads M(C).
        PassportStatistics.sendClick(getPingbackName(), new String[]{code});

        if ("P00108".equals(code) && "LoginByPhoneUI".equals(bindActivity())) {
            PassportStatistics.sendClick("al_noreg");
            AccountDialogs.createTwoButtonDialog(activity, activity.getString(R.string.psdk_phone_my_account_failure_noregister),
                    activity.getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportStatistics.sendClick("psprt_cncl", "al_noreg");
                        }
                    }, activity.getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportStatistics.sendClick("psprt_go2reg", "al_noreg");
                            // The register page receives the typed identifier with its area code
                            // and area name.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isBaseLine", true);
                            bundle.putString("areaCode", getAreaCode());
                            bundle.putString("areaName", getAreaName());
                            bundle.putString("phoneNumber", getPhoneNumber());
                            activity.navigateToPage(PhoneAccountActivity.PageType.REGISTER.ordinal(), true, bundle);
                        }
                    });
        } else if ("P00117".equals(code)) {
            PassportStatistics.sendClick("al_ronpwd");
            PassportManager.getToaster().showToast(activity, message);
        } else if ("P00119".equals(code)) {
            PassportStatistics.sendClick("al_fgtpwd");
            showPwdWrongDialog(null, "al_fgtpwd");
        } else if ("P00125".equals(code)) {
            PassportStatistics.sendClick("al_fgtpwd");
            showPwdWrongDialog(message, "al_fgtpwd");
        } else if ("P00159".equals(code)) {
            // P00159 opens QR verification with the identifier prefilled and the security flag
            // set.
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", getPhoneNumber());
            bundle.putString("areaCode", getAreaCode());
            bundle.putString("areaName", getAreaName());
            bundle.putBoolean("security", true);
            activity.navigateToPage(PhoneAccountActivity.PageType.VERIFY_QR_CODE.ordinal(), bundle);
        } else {
            PassportManager.getToaster().showToast(activity, message + "(" + code + ")");
        }
    }

    @Override
    public void onVerifyQrCode() {
        if (!isAdded()) {
            return;
        }
        if (vcodeDialog != null) {
            vcodeDialog.dismiss();
        }
        PassportStatistics.sendClick("psprt_P00801", getPingbackName());
        LoginHelper.hideSoftKeyboard(activity);
        // Goes to QR verification when LoginManager enables it. Otherwise it opens device
        // verification with isSetPrimaryDevice false.
        if (LoginManager.getInstance().isQrVerifyEnabled()) {
            activity.showPage(PhoneAccountActivity.PageType.VERIFY_QR_CODE.ordinal());
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSetPrimaryDevice", false);
            activity.navigateToPage(PhoneAccountActivity.PageType.VERIFY_DEVICE.ordinal(), bundle);
        }
    }

    @Override
    public void onVerifyDeviceH5() {
        if (!isAdded()) {
            return;
        }
        if (vcodeDialog != null) {
            vcodeDialog.dismiss();
        }
        PassportStatistics.sendClick("psprt_P00803", getPingbackName());
        LoginHelper.hideSoftKeyboard(activity);
        activity.showPage(PhoneAccountActivity.PageType.VERIFY_DEVICE_H5.ordinal());
    }

    @Override
    public void onVcodeRequired(String message) {
        if (!isAdded()) {
            return;
        }
        PassportStatistics.sendClick("psprt_P00107", getPingbackName());
        // The first request creates and shows the dialog. Later requests keep the same dialog and
        // show the message inside it.
        if (vcodeDialog != null) {
            vcodeDialog.showError(message);
        } else {
            vcodeDialog = VcodeEnterDialog.newInstance(bindActivity(), getPingbackName());
            vcodeDialog.show(activity.getSupportFragmentManager(), bindActivity());
        }
    }

    @Override
    public void onUnproDevLogin(String message) {
        if (!isAdded()) {
            return;
        }
        if (vcodeDialog != null) {
            vcodeDialog.dismiss();
        }
        PassportStatistics.sendClick("psprt_P00908", getPingbackName());
        // Cancel only records a statistic. OK sets the unprodev login source in LoginManager
        // before switching to QR login.
        AccountDialogs.createTwoButtonDialog(activity, message, getString(R.string.psdk_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportStatistics.sendClick("psprt_P00908_1/2", getPingbackName());
                    }
                }, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportStatistics.sendClick("psprt_P00908_2/2", getPingbackName());
                        LoginManager.getInstance().setUnprodevLoginSource("accguard_unprodevlogin_QR");
                        activity.showPage(PhoneAccountActivity.PageType.LOGIN_QR_CODE.ordinal());
                    }
                });
        PassportStatistics.sendClick("accguard_unprodevlogin");
    }

    @Override
    public void onVerificationPhone() {
        if (!isAdded()) {
            return;
        }
        if (vcodeDialog != null) {
            vcodeDialog.dismiss();
        }
        PassportStatistics.sendClick("psprt_P00807", getPingbackName());
        LoginHelper.hideSoftKeyboard(activity);
        // Both LoginManager flags are set before the verification page is shown.
        LoginManager.getInstance().setSkipPrimaryDevice(false);
        LoginManager.getInstance().setVerifyPhoneRequired(true);
        activity.showPage(PhoneAccountActivity.PageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    @Override
    public void onSecurityVerify(String code) {
        // Unlike the other callbacks, this one has no isAdded guard. The captcha result returns
        // through onActivityResult with request code 2.
        PassportStatistics.sendClick(getPingbackName(), new String[]{code});
        LoginHelper.openCaptchaPage(activity, activity.getCurrentPage(), 2);
    }

    @Override
    public void showMaintenanceDialog(String message) {
        // The dialog body is the fixed literal below, and the OK listener does nothing of its own.
        AccountDialogs.createOptionalDialog(activity, getString(R.string.psdk_verification_phone_entrance_title),
                "由于系统维护，暂时无法登录",
                getString(R.string.psdk_phone_my_account_cancel), "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, true);
    }

    @Override
    protected void exitLogin() {
        // Login status 0 leads to the UNDERLOGIN page. Any other status closes the activity.
        if (LoginManager.getInstance().getLoginStatus() == 0) {
            activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), true, null);
        } else {
            activity.finish();
        }
    }
}
