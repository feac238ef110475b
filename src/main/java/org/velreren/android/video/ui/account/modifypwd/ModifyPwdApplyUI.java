/*
 * Runs the screen where the user enters and confirms a new password and submits it to the account
 * service. Two text watchers keep the strength bar, the weak tip, the clear icons and the submit
 * button in step with the input. The submit click checks the two entries in order, then goes down
 * one of two paths, both reporting to the shared modifyCallback. That callback's captcha redirect
 * returns through onActivityResult into modifyWithVerifyToken. inspectFlag comes from the activity
 * data on first creation and from the saved state after recreation, and it decides both the submit
 * path and how code P00159 is handled.
 */
package org.velreren.android.video.ui.account.modifypwd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.account.AccountService;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.account.ActionCallbackWithRedirect;
import com.iqiyi.passportsdk.account.PasswordStrength;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.bean.CaptchaInitResult;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;

import org.velreren.android.video.ui.account.PhoneAccountActivity.PageType;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.inspection.SafetyInspectionActivity;
import org.velreren.android.video.ui.account.login2.LoginHelper;

public class ModifyPwdApplyUI extends AbsModifyPwdUI {
    private TextView pwdHint;
    private TextView weakPwdTip;
    private TextView submitButton;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private ImageView clearPasswordIcon;
    private ImageView clearConfirmIcon;
    /**
     * Each watcher recomputes submitButton's enabled state from both of these flags, so a change
     * in either field sees the other field's latest state.
     */
    private boolean hasPwdValid;
    private boolean hasConfirmInput;

    /**
     * When true, submission uses the pending token and a P00159 failure opens
     * SafetyInspectionActivity instead of a dialog.
     */
    private boolean inspectFlag;
    private View strengthLayout = null;
    /**
     * Holds the latest PasswordStrength.evaluate result, refreshed on every keystroke;
     * modifyCallback reads it later to choose the success pingback.
     */
    private int pwdLevel = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modifypwd_apply;
    }

    @Override
    protected String bindActivity() {
        return "ModifyPwdApplyUI";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view;
        // A null bundle means first creation, so the flag is read from the activity data;
        // otherwise the value written by onSaveInstanceState is used.
        if(savedInstanceState == null) {
            restoreInspectFlag();
        } else {
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
        }
        initViews();
        bindListeners();

        // Runs after initViews because passwordInput must already be bound.
        LoginHelper.showSoftKeyboard(this.passwordInput, this.activity);
        onPageShown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
    }

    private void restoreInspectFlag() {
        Object data = activity.getData();
        // Only a Bundle payload is read; missing or other data leaves inspectFlag at false.
        if(data != null && data instanceof Bundle) {
            inspectFlag = ((Bundle)data).getBoolean("KEY_INSPECT_FLAG");
        }
    }

    private void initViews() {
        super.bindViews();
        this.strengthLayout = contentView.findViewById(R.id.registerStrengthLayout);
        this.passwordInput = ((EditText) this.contentView.findViewById(R.id.et_passwd));
        this.confirmPasswordInput = ((EditText) this.contentView.findViewById(R.id.et_passwd2));
        this.submitButton = ((TextView) this.contentView.findViewById(R.id.tv_submit));
        this.weakPwdTip = ((TextView) this.contentView.findViewById(R.id.tv_pwd_level_low_tip));
        this.pwdHint = (TextView) this.contentView.findViewById(R.id.tv_pwd_hint);
        this.clearPasswordIcon = (ImageView) this.contentView.findViewById(R.id.img_delete_t);
        this.clearConfirmIcon = (ImageView) this.contentView.findViewById(R.id.img_delete_b);
    }

    private void bindListeners() {
        this.passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s, which gives the same text at this point.
                pwdLevel = PasswordStrength.evaluate(passwordInput.getText().toString());
                ModifyPwdApplyUI.this.setStrengthLevel(pwdLevel);

                // level 1 is the weakest password level
                if (ModifyPwdApplyUI.this.pwdLevel == 1) {
                    ModifyPwdApplyUI.this.weakPwdTip.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the tip's space reserved, so the layout
                    // does not shift as the level changes.
                    ModifyPwdApplyUI.this.weakPwdTip.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    ModifyPwdApplyUI.this.clearPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    ModifyPwdApplyUI.this.clearPasswordIcon.setVisibility(View.GONE);
                }

                // Once anything is typed, the strength layout replaces the hint; clearing the
                // field swaps them back.
                if (s != null) {
                    if (s.toString().length() > 0) {
                        ModifyPwdApplyUI.this.pwdHint.setVisibility(View.GONE);

                        ModifyPwdApplyUI.this.strengthLayout.setVisibility(View.VISIBLE);
                    } else {
                        ModifyPwdApplyUI.this.strengthLayout.setVisibility(View.GONE);

                        pwdHint.setVisibility(View.VISIBLE);
                    }

                    // Only 1 to 20 characters enables the button here; the 8-character minimum is
                    // checked on click. For example, "abc" enables submit, but tapping it shows
                    // the length toast.
                    hasPwdValid = s.toString().length() > 0
                            && s.toString().length() < 21;

                    submitButton.setEnabled(hasPwdValid && hasConfirmInput);
                }
            }
        });

        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    clearConfirmIcon.setVisibility(View.VISIBLE);
                } else {
                    clearConfirmIcon.setVisibility(View.GONE);
                }

                if (s != null) {
                    // The confirm field only needs to be non-empty; whether it matches is checked
                    // on click.
                    hasConfirmInput = s.toString().length() > 0;

                    submitButton.setEnabled(hasPwdValid && hasConfirmInput);
                }
            }
        });
        
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run as mismatch, then length, then validatePassword. For example, "abc"
                // against "abd" gets the mismatch dialog, not the length toast.
                String pwd1 = passwordInput.getText().toString();
                String pwd2 = confirmPasswordInput.getText().toString();
                if(!pwd1.equals(pwd2)) {
                    PassportStatistics.sendPingback("psprt_liangcimimashurubuyiyang", getPingbackName());
                    AccountDialogs.showErrorCodeDialog(activity, getString(R.string.psdk_modify_pwd_apply_notequals), null, "");

                } else if(pwd1.length() < 8) {
                    PassportStatistics.sendPingback("psprt_mimachangduyingweibadaoershigezifu", getPingbackName());
                    PassportManager.getToastHelper().showToast(activity, getString(R.string.psdk_modify_pwd_apply_pwd_length));
                } else {
                    // A non-null result is shown as the dialog text and blocks submission.
                    String errorOrNull = validatePassword(pwd1);
                    if(errorOrNull != null) {
                        AccountDialogs.showErrorCodeDialog(activity, errorOrNull, null, "");
                    } else {
                        if(inspectFlag) {
                            submitWithToken(pwd1);
                        } else {
                            submitPwd(pwd1);
                        }
                    }
                }
            }
        });

        this.clearPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher, so the icon, hint, strength bar and button update as
                // if the user had deleted the text.
                passwordInput.setText(null);
            }
        });

        this.clearConfirmIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordInput.setText(null);
            }
        });
    }

    private void submitWithToken(String pwd1) {
        // The loading bar opened here is dismissed by modifyCallback's branches.
        this.activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        // Sends the new password with the token AccountService is holding; the outcome goes to the
        // same modifyCallback as submitPwd.
        AccountService.getInstance().fetchLevelInfo(pwd1, AccountService.getInstance().getPendingToken(), 6, modifyCallback);
    }

    private void submitPwd(final String pwd1) {
        this.activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        AccountService.getInstance().changePassword(pwd1, modifyCallback);
    }

    /**
     * Reached from onActivityResult after the captcha page, using the password still in the field.
     * All three outcomes return to the UNDERLOGIN page and differ only in toast and pingback.
     */
    private void modifyWithVerifyToken(String smstoken) {
        this.activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));

        String newPwd = passwordInput.getText().toString();
        AccountService.getInstance().resetPassword(newPwd, smstoken, new ActionCallback(){

        @Override
        public void onSuccess() {
            // isAdded skips UI work if the fragment was detached before the response arrived.
            if (isAdded()) {
                activity.dismissLoadingBar();
                activity.showPage(PageType.UNDERLOGIN.ordinal());
                PassportManager.getToastHelper().showToast(activity, R.string.psdk_modify_pwd_apply_success);
            }
        }
        @Override
        public void onFailure(String code, String error) {
            if (isAdded()) {
                activity.dismissLoadingBar();
                PassportStatistics.sendErrorPingback(getPingbackName(), new String[]{code});
                activity.showPage(PageType.UNDERLOGIN.ordinal());
                PassportManager.getToastHelper().showToast(activity, error);
            }
        }

        @Override
        public void onNetworkError() {
            if (isAdded()) {
                activity.dismissLoadingBar();
                PassportStatistics.sendPingback("psprt_timeout", getPingbackName());
                activity.showPage(PageType.UNDERLOGIN.ordinal());
                PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        }
        });
    }

    @Override
    protected String getPingbackName() {
        // The pingback page name depends on whether the current login is an mdevice login.
        return LoginManager.getInstance().isMdeviceLogin() ? "al_findpwd_mstdev" : "al_findpwd_phoneok";
    }

    /**
     * Handles results for both submitWithToken and submitPwd. Success reports the strength and
     * navigates via jumpAfterModify, redirect opens the captcha page, and failure branches on the
     * error code.
     */
    ActionCallbackWithRedirect modifyCallback = new ActionCallbackWithRedirect() {
        @Override
        public void onSuccess() {
            if (isAdded()) {
                activity.dismissLoadingBar();
                PassportManager.getToastHelper().showToast(activity, getString(R.string.psdk_modify_pwd_apply_success));
                String event = "";
                // Levels 1, 2 and 3 map to weak, medium and strong events, using the level from
                // the last keystroke.
                switch (pwdLevel) {
                    case 1:
                        event = "setpwd_weak";
                        break;
                    case 2:
                        event = "setpwd_medium";
                        break;
                    case 3:
                        event = "setpwd_strong";
                        break;
                }
                PassportStatistics.sendPingback(event, getPingbackName());
                jumpAfterModify();
            }
        }

        @Override
        public void onRedirect() {
            activity.dismissLoadingBar();
            PassportStatistics.sendPingback("psprt_P00915", getPingbackName());
            // The 2 passed here is the requestCode that onActivityResult checks.
            LoginHelper.openCaptchaPage(activity, activity.getCurrentPage(), 2);
        }

        @Override
        public void onFailure(final String code, final String message) {
            if (isAdded()) {
                PassportStatistics.sendErrorPingback(getPingbackName(), new String[]{code});
                // For P00159 with inspectFlag set, this fragment is handed to
                // SafetyInspectionActivity; otherwise an OK dialog shows, and dismissing it
                // returns to the modify-password entrance page.
                if("P00159".equals(code)) {
                    activity.dismissLoadingBar();

                    if(inspectFlag) {
                        SafetyInspectionActivity.start(activity, ModifyPwdApplyUI.this);
                    } else {
                        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                PassportStatistics.sendPingback("psprt_P00159_1/1", getPingbackName());
                                activity.navigateToPage(PageType.MODIFY_PWD_ENTRANCE.ordinal(), true, null);
                            }
                        };

                        AccountDialogs.showOkDialog(activity, message, listener);
                    }
                } else if ("P00223".equals(code)) {
                    if (LoginManager.getInstance().getAccountInfo() == null
                            || PassportUtils.isEmpty(LoginManager.getInstance().getAccountInfo().uid)) {
                        activity.dismissLoadingBar();
                        Bundle newdata = new Bundle();
                        newdata.putInt("UI_ACTION", 1234);
                        activity.navigateToPage(PageType.UNDERLOGIN.ordinal(), true, newdata);
                    } else {
                        PassportApi.requestCaptchaInit(new ResponseCallback<CaptchaInitResult>() {
                            @Override
                            public void onSuccess(CaptchaInitResult data) {
                                onCaptchaInit(data);
                            }

                            @Override
                            public void onFailure(Object e) {
                                if (isAdded()) {
                                    activity.dismissLoadingBar();
                                    AccountDialogs.showErrorCodeDialog(activity, message, code, getPingbackName());
                                }
                            }

                            public void onCaptchaInit(CaptchaInitResult result) {
                                if (isAdded()) {
                                    // A00000 stores the returned token with setSmsToken and then
                                    // navigates the same way as the no-uid case. Any other code
                                    // goes to onFailure, which ignores its argument and shows the
                                    // original message and code.
                                    if ("A00000".equals(result.code)) {
                                        activity.dismissLoadingBar();
                                        AccountService.getInstance().setSmsToken(result.token);
                                        Bundle newdata = new Bundle();
                                        newdata.putInt("UI_ACTION", 1234);
                                        activity.navigateToPage(PageType.UNDERLOGIN.ordinal(), true, newdata);
                                    } else {
                                        onFailure(result.msg);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    activity.dismissLoadingBar();

                    // P00148 only adds a pingback chosen by login type; the error dialog below is
                    // shown for every remaining code.
                    if("P00148".equals(code)) {
                        if(LoginManager.getInstance().isMdeviceLogin()) {
                            PassportStatistics.sendPingback("al_findpwd_mstdev_setrskpwd");
                        } else {
                            PassportStatistics.sendPingback("al_findpwd_phone_setrskpwd");
                        }
                    }
                    AccountDialogs.showErrorCodeDialog(activity, message, code, getPingbackName());
                }
            }
        }
        @Override
        public void onNetworkError() {
            if (isAdded()) {
                activity.dismissLoadingBar();
                PassportStatistics.sendPingback("psprt_timeout", getPingbackName());
                PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        }
    };

    private void jumpAfterModify() {
        // The destination depends on modifyPwdType and login state. Logged in, type 4 goes to
        // UNDERLOGIN and anything else finishes the activity. Logged out, types 1, 2 and 3 go to
        // phone, repwd and mail login, and anything else finishes. For example, type 2 while
        // logged out opens LOGIN_REPWD.
        int modifyPwdType = MdeviceManager.getInstance().getModifyPwdCall().modifyPwdType;
        if (PassportManager.isLoggedIn()) {
            switch (modifyPwdType) {
                case 4:
                    activity.navigateToPage(PageType.UNDERLOGIN.ordinal(), true, null);
                    break;
                default:
                    activity.finish();
                    break;
            }
        } else {
            switch (modifyPwdType) {
                case 1:
                    activity.navigateToPage(PageType.LOGIN_PHONE.ordinal(), true, null);
                    break;
                case 2:
                    activity.navigateToPage(PageType.LOGIN_REPWD.ordinal(), true, null);
                    break;
                case 3:
                    activity.navigateToPage(PageType.LOGIN_MAIL.ordinal(), true, null);
                    break;
                default:
                    activity.finish();
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 2 is handled. RESULT_OK passes the "token" extra on, or null if there
        // is no intent. Any other result code returns to UNDERLOGIN with a failure toast.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String smsToken = data != null ? data.getStringExtra("token") : null;
            modifyWithVerifyToken(smsToken);
        } else if (requestCode == 2) {
            activity.showPage(PageType.UNDERLOGIN.ordinal());
            PassportManager.getToastHelper().showToast(activity, R.string.psdk_modify_pwd_apply_fail);
        }
    }
}
