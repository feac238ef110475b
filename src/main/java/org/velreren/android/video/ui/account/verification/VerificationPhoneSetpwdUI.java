/*
 * Lets the user set a password after phone verification, or skip it. onViewCreated reads the
 * arguments, binds the views, wires listeners, raises the keyboard and reports the page as shown,
 * in that order. Text changes update a strength score, the clear button, the strength row and
 * whether submit is enabled. Submit checks length and the base class validation before sending the
 * password through the account service. Success, skip and Back all end in finishFlow, which picks
 * the next page from the login state.
 */
package org.velreren.android.video.ui.account.verification;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.AccountService;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.account.PasswordStrength;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.modifypwd.AbsModifyPwdUI;

/**
 * 验证手机号后设置密码的页面。
 */
public class VerificationPhoneSetpwdUI extends AbsModifyPwdUI {
    /**
     * Filled by readArguments from the activity's data bundle; each stays null when there is no
     * bundle or the key is absent.
     */
    private String authCode;
    private String areaCode;
    private String phoneNumber;
    /**
     * Last score from PasswordStrength, recomputed on each edit. On success, 1, 2 and 3 map to the
     * weak, medium and strong events, and any other value sends nothing.
     */
    private int passwordStrength = 0;
    /**
     * Snapshot of the input taken when submit is tapped; it is the value passed to
     * exchangeAuthCookie.
     */
    private String password;
    private EditText passwordInput;
    private TextView submitButton;
    private CheckBox showPasswordCheckBox;
    private TextView skipButton;
    private TextView setPwdTipText;
    private ImageView clearButton;
    private View strengthLayout;
    private boolean skipped = false;//点击跳过后，返回时不再发送返回统计

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verification_setpwd;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view;

        readArguments();

        initViews();

        // Must follow initViews, because every listener is attached to a view field bound there.
        setupListeners();

        LoginHelper.showSoftKeyboard(passwordInput, activity);

        onPageShown();
    }

    private void initViews() {
        // Base views are bound first; the lookups below are this page's own.
        super.bindViews();
        setPwdTipText = (TextView) contentView.findViewById(R.id.tv_setPwd_text);
        passwordInput = (EditText) contentView.findViewById(R.id.et_passwd);
        submitButton = (TextView) contentView.findViewById(R.id.tv_submit);
        skipButton = (TextView) contentView.findViewById(R.id.tv_skip);
        showPasswordCheckBox = (CheckBox) contentView.findViewById(R.id.cb_show_passwd);
        strengthLayout = contentView.findViewById(R.id.registerStrengthLayout);
        clearButton = (ImageView) contentView.findViewById(R.id.img_delete_b);

        // When the account config is not enabled, the skip button is hidden.
        if (!PassportManager.getAccountConfig().isEnabled()) {
            skipButton.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Scores the whole current text on every change, so a paste or a multi-character
                // delete gives one fresh score.
                passwordStrength = PasswordStrength.calculateStrength(passwordInput.getText().toString());
                setStrengthLevel(passwordStrength);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s && s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                
                if (s != null) {
                    // Submit is enabled for 1 to 20 characters, so 21 disables it. The 8-character
                    // minimum is checked only on click, so a 5-character password can still be
                    // submitted and gets the length toast.
                    boolean enabled = s.toString().length() > 0 && s.toString().length() < 21;
                    submitButton.setEnabled(enabled);

                    if (s.toString().length() > 0) {
                        strengthLayout.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the row's space, so the layout does not
                        // shift when the field empties.
                        strengthLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                password = passwordInput.getText().toString();

                if (!TextUtils.isEmpty(password)) {
                    // Below 8 characters shows a toast. Otherwise the base validatePassword
                    // decides: a non-null message is shown in a dialog, and null lets
                    // submitPassword run.
                    if (password.length() < 8) {
                        PassportStatistics.sendEvent("psprt_mimachangduyingweibadaoershigezifu", getPingbackName());
                        PassportManager.getToastHelper().showToast(activity, getString(R.string.psdk_modify_pwd_apply_pwd_length));
                    } else {
                        String errMsg = validatePassword(password);
                        if (errMsg != null) {
                            AccountDialogs.showErrorCodeDialog(activity, errMsg, null, "");
                        } else {
                            submitPassword();
                        }
                    }
                } else {
                    // An empty field logs the same event as a too-short one but shows a dialog
                    // instead of a toast.
                    PassportStatistics.sendEvent("psprt_mimachangduyingweibadaoershigezifu", getPingbackName());
                    AccountDialogs.showErrorCodeDialog(activity,activity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_too_short), null, "");
                }
            }
        });

        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportStatistics.sendEvent("skipsetpwd", getPingbackName());
                // The flag stops handleKeyDown from sending the back event for the rest of this
                // page's life.
                skipped = true;
                activity.handleBack();
            }
        });

        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PassportStatistics.sendEvent("psprt_swvisi", getPingbackName());
                    // The visible variation is set with TYPE_CLASS_TEXT, like the hidden case below.
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Keep cursor at end
                passwordInput.setSelection(passwordInput.length());

                // Persists the choice, which the block below reads the next time a page sets up
                // these listeners.
                LoginPreferences.setPwdInputShown(isChecked);
            }
        });

        // Set password input type
        boolean isPwdInputShwon = LoginPreferences.isPwdInputShown();
        // Restores the saved visibility. The setChecked call afterwards fires the listener above
        // only if it changes the box's state, and in that case it logs an event and sets the input
        // type again.
        if (isPwdInputShwon) {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        showPasswordCheckBox.setChecked(isPwdInputShwon);

        // clear password input box
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText(null);
            }
        });
    }

    private void finishFlow() {
        // A login state of 0 navigates to the under-login page; any other state finishes the
        // activity.
        if (LoginManager.getInstance().getLoginState() == 0) {
            activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), true, null);
        } else {
            activity.finish();
        }
    }

    private void submitPassword() {
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        // The loading bar shown above is dismissed in each callback branch, but only while the
        // fragment is still added.
        AccountService.getInstance().exchangeAuthCookie(password, true, new ActionCallback() {
            @Override
            public void onSuccess() {
                // Runs before the isAdded check, so the last login way is saved even if the page
                // was removed while the request ran.
                LoginPreferences.setLastLoginWay("LoginByPhoneUI");
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoadingBar();

                switch (passwordStrength) {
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

                finishFlow();
            }

            @Override
            public void onFailure(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoadingBar();
                PassportStatistics.sendEvent(getPingbackName(), new String[]{code});
                AccountDialogs.showErrorCodeDialog(activity, msg, code, getPingbackName());
                // After the error dialog, code P00148 also sends an event for the online or other
                // login mode; in the plain mode nothing extra is sent.
                if("P00148".equals(code)){
                    if (LoginManager.getInstance().isOnlineLogin()) {
                        PassportStatistics.sendEvent("ol_verification_setrskpwd");
                    } else if (LoginManager.getInstance().isAlLogin()) {
                        PassportStatistics.sendEvent("al_verification_setrskpwd");
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoadingBar();
                PassportStatistics.sendEvent("psprt_timeout", getPingbackName());
                PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    @Override
    protected String bindActivity() {
        return "VerificationPhoneSetpwdUI";
    }

    @Override
    protected String getPingbackName() {
        return LoginManager.getInstance().isOnlineLogin() ? "ol_verification_setpwd" :
            LoginManager.getInstance().isAlLogin() ? "al_verification_setpwd" :
                "verification_phone_setpwd";
    }

    private void readArguments() {
        Object data = activity.getData();
        if (data != null && data instanceof Bundle) {
            Bundle args = (Bundle) data;

            authCode = args.getString("authCode");
            areaCode = args.getString("areaCode");
            phoneNumber = args.getString("phoneNumber");
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only Back is consumed: it logs unless the user skipped, then runs finishFlow instead of
        // the default back handling. Any other key returns false.
        boolean	isKeydownHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!skipped) {
                PassportStatistics.sendEvent("psprt_back", getPingbackName());
            }
            finishFlow();
            isKeydownHandled = true;
        }
        return isKeydownHandled;

    }
}
