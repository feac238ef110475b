/*
 * Shows the password step that follows phone registration or phone binding, and uses the integer
 * page action from the activity's data Bundle to choose between two paths. Page action 1 sends the
 * typed password through AccountService.exchangeAuthCookie and then routes onward in
 * finishSetPassword; any other value sends phone, area code, auth code and password through
 * bindPhoneNumber and then returns to login. A TextWatcher keeps the strength score, the clear
 * button, the submit button and the strength bars in step with the input. The back key either
 * completes the flow or binds with an empty password, and the finishOnBack flag, shared with the
 * bind callbacks, decides when back simply closes the activity.
 */
package org.velreren.android.video.ui.account.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.AccountService;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.account.PasswordStrength;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.login.LoginManager;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.modifypwd.AbsModifyPwdUI;

/**
 * Sets the password after phone registration or phone binding.
 */
public class PhoneSettingPwdUI extends AbsModifyPwdUI {
    private ImageView clearButton;
    private TextView titleText;
    private EditText passwordEdit;
    private TextView submitButton;
    private TextView skipButton;
    private CheckBox showPwdBox;

    /**
     * Auth code, area code and phone number come from the start Bundle and are passed unchanged to
     * bindPhoneNumber; they stay null when the activity data is not a Bundle.
     */
    private String authCode;
    private String areaCode;
    private String phoneNumber;
    /**
     * Set from the input on submit; the back key sets it to an empty string before binding, so
     * that bind carries no password.
     */
    private String password;
    // page action play the key role when submit operation is triggered
    private int pageAction;

    // pwd strength evaluate
    private int pwdStrength = 0;
    /**
     * Read from the start Bundle as isBaseLine; when true and the account config allows editing,
     * finishing opens the personal info editor instead of login, and the flag is forwarded there.
     */
    private boolean baseLine;

    // for CANCEL-KEY, if user has skipped to the next page, then send
    // no pingback
    private boolean skipClicked = false;
    // finish activity when onBack is pressed
    private boolean finishOnBack = false;


    @Override
    protected int getLayoutId() {
        return R.layout.psdk_set_passwd;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceStates) {
        super.onViewCreated(view, savedInstanceStates);
        // contentView and the arguments must both be set before initViews, because every lookup
        // there goes through contentView and the title and skip button depend on pageAction.
        contentView = view;

        // read arguments
        readArguments();
        // initialize views and listener
        initViews();
        // The listeners also restore the saved show-password state, so the input type is set
        // before the keyboard is requested below.
        initListeners();

        // Try to show soft keyboard by default
        LoginHelper.showSoftKeyboard(passwordEdit, activity);
        // pingback
        onPageShown();
    }

    /** Initialize views */
    private void initViews() {
        // The parent binds its own views first; the strength bars and tips text used by
        // setButtonsVisible are not assigned in this class.
        super.bindViews();
        titleText = ((TextView) contentView.findViewById(R.id.tv_setPwd_text));
        passwordEdit = ((EditText) contentView.findViewById(R.id.et_passwd));
        submitButton = ((TextView) contentView.findViewById(R.id.tv_submit));
        skipButton = ((TextView) contentView.findViewById(R.id.tv_skip));
        showPwdBox = ((CheckBox) contentView.findViewById(R.id.cb_show_passwd));
        clearButton = (ImageView) contentView.findViewById(R.id.img_delete_b);
        // clear password
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the TextWatcher, which then hides this button, disables submit
                // and hides the strength bars.
                passwordEdit.setText((String) null);
            }
        });

        // for different pages
        if (pageAction == 1) {
            // Page action 1 is the registration path; skip stays visible only when the account
            // config allows skipping.
            titleText.setText(R.string.psdk_phone_my_account_reg_success);
            if (!PassportManager.getAccountConfig().isSkipAllowed()) {
                skipButton.setVisibility(View.GONE);
            }
        } else {
            // Any other page action, including 0 when no Bundle was given, is a binding path and
            // never offers skip.
            titleText.setText(R.string.psdk_phone_my_account_bind_success);
            skipButton.setVisibility(View.GONE);
        }
    }

    /** Set up listeners */
    private void initListeners() {
        // password input
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Rescored from the full text on each change; the score is kept for the weak, medium
            // or strong event sent after a successful registration submit.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // evaluate password strength
                pwdStrength = PasswordStrength.evaluate(passwordEdit.getText().toString());
                // update strength bars' drawables, and text
                updateStrengthBars(pwdStrength, false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // delete button
                if (s != null && s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                // Submit is enabled for 1 to 20 characters, so 21 characters disables it; the
                // 8-character minimum is enforced only on click. The bars show whenever any text
                // is present.
                if (s != null) {
                    // length restriction
                    boolean enableSubmit = s.toString().length() > 0 && s.toString().length() < 21;
                    // enable submit button
                    submitButton.setEnabled(enableSubmit);

                    // show strength bars
                    boolean showBars = s.toString().length() > 0;
                    setButtonsVisible(showBars);
                }
            }
        });

        // submit button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // password should not be empty nor null
                password = passwordEdit.getText().toString();
                // Lengths 1 to 7 get a toast, longer passwords go to validatePassword, and only a
                // null error code lets a request go out.
                if (! TextUtils.isEmpty(password)) {
                    // password length
                    if (password.length() < 8) {
                        PassportStatistics.sendEvent("psprt_mimachangduyingweibadaoershigezifu", getPingbackName());

                        // password length limit < 8
                        PassportManager.getToastHelper().showMessage(activity,
                                getString(R.string.psdk_modify_pwd_apply_pwd_length));
                    } else {
                        // validate the input password
                        String errorCode = validatePassword(password);
                        // A non-null code from the parent's validation is shown in an error dialog
                        // and no request is sent.
                        if (null != errorCode) {
                            AccountDialogs.showErrorCodeDialog(activity, errorCode, null, "");
                        } else {
                            // Registration (page action 1) exchanges the password; every other
                            // page action binds the phone with it.
                            if (pageAction == 1) {
                                submitPassword();
                            } else {
                                bindPhone();
                            }
                        }
                    }
                } else {
                    // Empty text sends the same event as the under-8 case but shows a dialog
                    // instead of a toast.
                    PassportStatistics.sendEvent("psprt_mimachangduyingweibadaoershigezifu", getPingbackName());

                    // password too short
                    AccountDialogs.showErrorCodeDialog(activity,
                            activity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_too_short), null, "");
                }
            }
        });

        // skip button
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportStatistics.sendEvent("skipsetpwd", getPingbackName());
                // during page switching, don't send pingback with CANCEL key
                skipClicked = true;
                // skipClicked is set first so that, if this back handling reaches handleKeyDown,
                // no back event is sent there.
                activity.handleBack();
            }
        });

        // show-password checkbox
        showPwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The event is sent only when the password becomes visible, not when it is
                    // hidden again.
                    PassportStatistics.sendEvent("psprt_swvisi", getPingbackName());
                    // show password
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    // hide password
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // The cursor is put back at the end of the text after the input type changes.
                passwordEdit.setSelection(passwordEdit.length());
                // The choice is saved and read back by the restore step below the next time this
                // page opens.
                LoginPreferences.setPwdInputShown(isChecked);
            }
        });

        // show-password status: start with the saved status
        boolean checked = LoginPreferences.isPwdInputShown();
        if (checked) {
            // show password
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            // hide password
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Restores the last saved show-password choice; setChecked fires the listener only when
        // the box's state actually changes.
        showPwdBox.setChecked(checked);
    }

    /** Show-hide strength bar views */
    private void setButtonsVisible(boolean visible) {
        // INVISIBLE keeps the bars' space in the layout, so the form does not shift as text
        // appears or is cleared.
        if (visible) {
            strengthBar1.setVisibility(View.VISIBLE);
            strengthBar2.setVisibility(View.VISIBLE);
            strengthBar3.setVisibility(View.VISIBLE);
            strengthTipsText.setVisibility(View.VISIBLE);
        } else {
            strengthBar1.setVisibility(View.INVISIBLE);
            strengthBar2.setVisibility(View.INVISIBLE);
            strengthBar3.setVisibility(View.INVISIBLE);
            strengthTipsText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the statistics page name from pageAction: 1 gives set_pwd, 9 depends on the login
     * manager's verification mode (in ol mode it gives ol_verification_setpwd), and anything else
     * gives bn_set_pwd.
     */
    @Override
    protected String getPingbackName() {
        String ins = "";
        if (pageAction == 1) {
            ins = "set_pwd";
        } else if (pageAction == 9) {
            if (LoginManager.getInstance().isOlVerificationMode()) {
                ins = "ol_verification_setpwd";
            } else if (LoginManager.getInstance().isAlVerificationMode()) {
                ins = "al_verification_setpwd";
            } else {
                ins = "verification_setpwd";
            }
        } else {
            ins = "bn_set_pwd";
        }
        return ins;
    }

    @Override
    protected String bindActivity() {
        // Identifier this page reports to the parent.
        return "PhoneSettingPwdUI";
    }

    /** Read intent arguments */
    private void readArguments() {
        // Only a Bundle is read; any other data leaves the codes null, pageAction 0 and baseLine
        // false, which selects the binding path.
        Object data = activity.getData();
        if (data instanceof Bundle) {
            Bundle startInfo = (Bundle) data;
            authCode = startInfo.getString("authCode");
            areaCode = startInfo.getString("areaCode");
            phoneNumber = startInfo.getString("phoneNumber");
            pageAction = startInfo.getInt("page_action_setpwd");
            baseLine = startInfo.getBoolean("isBaseLine");
        }
    }

    /**
     * Handles the back key.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; other keys return false and fall through to default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The back event is not sent once skip was pressed.
            if (!skipClicked) {
                PassportStatistics.sendEvent("psprt_back", getPingbackName());
            }
            // finish setting password
            if (1 == pageAction
                    || 9 == pageAction) {
                // Pages 1 and 9 complete the flow directly on back, with no request sent.
                this.finishSetPassword();
            } else {
                // finishOnBack is turned on only by a P00183 bind failure, and each new submit or
                // bind clears it.
                if (finishOnBack) {
                    activity.finish();
                } else {
                    // bind without a password
                    password = "";
                    // Otherwise back binds the phone with an empty password; on failure the user
                    // stays on this page.
                    bindPhone();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Submits the new password.
     */
    private void submitPassword() {
        // The loading bar is shown before the async call; each callback dismisses it, but only
        // while the fragment is still added.
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        setFinishOnBack(false);
        AccountService.getInstance().exchangeAuthCookie(password, false, new ActionCallback() {

            @Override
            public void onSuccess() {

                // The last login way is saved even if the page was detached meanwhile, since it
                // runs before the isAdded check.
                LoginPreferences.setLastLoginWay("LoginByPhoneUI");

                if (isAdded()) {
                    activity.dismissLoadingBar();

                    // pingback
                    switch (pwdStrength) {
                        // Scores 1, 2 and 3 map to weak, medium and strong events; any other score
                        // sends none.
                        case 1:
                            PassportStatistics.sendEvent("setpwd_weak", getPingbackName());
                            break;
                        case 2:
                            PassportStatistics.sendEvent("setpwd_medium", getPingbackName());
                            break;
                        case 3:
                            PassportStatistics.sendEvent("setpwd_strong", getPingbackName());
                            break;
                        default:
                            break;
                    }
                    // finish setting password
                    finishSetPassword();
                }
            }

            @Override
            public void onFailure(final String errCode, final String errMsg) {
                if(isAdded()) {
                    activity.dismissLoadingBar();
                    PassportStatistics.sendErrorEvent(getPingbackName(), new String[] { errCode });
                    AccountDialogs.showErrorCodeDialog(activity, errMsg, errCode, getPingbackName());
                    // P00148 sends one extra event, named by the current verification mode, after
                    // the error dialog is shown.
                    if ("P00148".equals(errCode)) {
                        if (LoginManager.getInstance().isOlVerificationMode()) {
                            PassportStatistics.sendEvent("ol_verification_setrskpwd");
                        } else if (LoginManager.getInstance().isAlVerificationMode()) {
                            PassportStatistics.sendEvent("al_verification_setrskpwd");
                        } else {
                            PassportStatistics.sendEvent("set_pwd_rsk");
                        }
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    // A network failure keeps the user on this page with the typed password
                    // intact, so submit can be pressed again.
                    PassportStatistics.sendEvent("psprt_timeout", getPingbackName());
                    PassportManager.getToastHelper().showMessage(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Finish setting password, and return to login.
     * 1. isBaseLine and personal info editable: go to edit personal info
     * 2. otherwise directly return back to login
     */
    private void finishSetPassword() {
        // Resets the account status to 0 before routing; a registerid of 1 in the intent also
        // refreshes the session and shows a toast.
        PassportAccountInfo.setStatus(0);
        // check festival
        if (PassportUtils.getIntParam(activity.getIntent(), "registerid", 0) == 1) {
            PassportManager.getSessionManager().refreshSession(activity);
            PassportManager.getToastHelper().showMessage(activity, R.string.psdk_phone_my_account_vip_festival);
        }

        // Try to hide soft keyboard
        LoginHelper.hideSoftKeyboard(activity);
        // edit account information
        if (baseLine && PassportManager.getAccountConfig().canEditPersonalInfo()) {
            // The personal info editor opens only for baseline starts when the config allows
            // editing, and isBaseLine is forwarded to it.
            Bundle args = new Bundle();
            args.putBoolean("isBaseLine", baseLine);
            activity.navigateToPage(PhoneAccountActivity.PageType.EDIT_PERSONAL_INFO.ordinal(), true, args);
        } else {
            returnToLogin();
        }
    }

    /** return to login */
    private void returnToLogin() {
        // Status 0 navigates to the login page; any other status closes the activity.
        if (LoginManager.getInstance().getLoginStatus() == 0) {
            activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), true, null);
        } else {
            activity.finish();
        }
    }

    /**
        * bind phone number
        */
    private void bindPhone() {
       activity.showLoginLoadingBar(activity.getString(R.string.psdk_tips_binding));
       // Page action 9 tells the service to verify by the auth code.
       boolean verifyByAuthcode = pageAction == 9;
       // back key should not finish the activity
       setFinishOnBack(false);
       // The password here is either the typed text from submit or an empty string set by the back
       // key.
       AccountService.getInstance().bindPhoneNumber(verifyByAuthcode, areaCode, phoneNumber, authCode, password,
               new ActionCallback() {
           @Override
           public void onSuccess() {
               if (isAdded()) {
                   activity.dismissLoadingBar();
                   PassportManager.getToastHelper().showMessage(activity, R.string.psdk_phone_my_account_bind_success);
                   LoginHelper.hideSoftKeyboard(activity);
                   returnToLogin();
               }
           }

           @Override
           public void onFailure(final String errCode, final String errMsg) {
               if (isAdded()) {
                   activity.dismissLoadingBar();
                   PassportStatistics.sendErrorEvent(getPingbackName(), new String[] { errCode });
                   if (!PassportUtils.isEmpty(errMsg)) {
                       // P00183 shows a dismiss dialog and turns on finishOnBack, so the next back
                       // closes the activity instead of binding again; other codes get the
                       // error-code dialog, and an empty message falls back to the generic
                       // bind-failure text.
                       if ("P00183".equals(errCode)) {
                           AccountDialogs.showDismissDialog(activity, errMsg, null);
                           // back key finishes the activity from now on
                           setFinishOnBack(true);
                       } else {
                           AccountDialogs.showErrorCodeDialog(activity, errMsg, errCode, getPingbackName());
                       }
                   } else {
                       AccountDialogs.showErrorCodeDialog(activity, activity.getString(R.string.psdk_phone_my_account_bind_fail), errCode, getPingbackName());
                   }
                   LoginHelper.hideSoftKeyboard(activity);
               }
           }

           @Override
           public void onNetworkError() {
               if (isAdded()) {
                   activity.dismissLoadingBar();
                   // Network errors show the generic bind-failure toast and leave finishOnBack
                   // off, so back retries the bind.
                   PassportManager.getToastHelper().showMessage(activity, R.string.psdk_phone_my_account_bind_fail);
                   PassportStatistics.sendEvent("psprt_timeout", getPingbackName());
                   LoginHelper.hideSoftKeyboard(activity);
               }
           }
       });
    }

    /**
     * Only the back handler reads this flag; it is cleared at the start of each request and set by
     * the P00183 failure.
     */
    private void setFinishOnBack(boolean onBack) {
        finishOnBack = onBack;
    }

}
