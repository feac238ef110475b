/*
 * Implements email-and-password login on top of AbsPwdLoginUI. The address typed into an
 * EmailAutoComplete is returned as the phone-number argument, with empty area code and area name,
 * so the shared password login path also serves mail accounts. Two text watchers keep flags for a
 * valid email and a non-empty password, and the login button is enabled only when both flags are
 * true. The page also turns the activity's top-right button into a register link and sets it up
 * again each time the page is shown after being hidden.
 */
package org.velreren.android.video.ui.account.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.view.EmailAutoComplete;

public class LoginByMailUI extends AbsPwdLoginUI {
    private EmailAutoComplete emailInput;
    private ImageView clearEmailButton;
    /**
     * Both flags start false and change only in the text watchers, so the button reflects the
     * latest edit of each field.
     */
    private boolean emailValid;
    private boolean passwordFilled;

    @Override
    protected int getLayoutId() {
        // Besides returning the layout, this records the page tag as the current page in
        // LoginManager each time the layout id is requested.
        LoginManager.getInstance().setCurrentPageTag(bindActivity());
        return R.layout.psdk_login_email;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated runs initViews first, so passwordInput, clearPasswordButton and
        // loginButton exist before initEmailViews adds watchers to them.
        super.onViewCreated(view, savedInstanceState);
        initEmailViews();
        ((ImageView)contentView.findViewById(R.id.iv_icon_logo)).setImageDrawable(PassportManager.getPassportSettings().getLogoDrawable());
        onPageShown();
    }

    public void initEmailViews() {
        clearEmailButton = (ImageView) contentView.findViewById(R.id.img_delete_t);
        clearEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailInput.setText("");
            }
        });

        emailInput = (EmailAutoComplete) contentView.findViewById(R.id.phoneMyAccountEmail);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    clearEmailButton.setVisibility(View.VISIBLE);
                } else {
                    clearEmailButton.setVisibility(View.GONE);
                }

                if (s != null) {
                    // Empty text is rejected before isValidEmail is called. For example, a valid
                    // address with an empty password leaves the button disabled until one password
                    // character is typed.
                    emailValid = s.toString().length() != 0 && PassportUtils.isValidEmail(s.toString());
                    loginButton.setEnabled(emailValid && passwordFilled);
                }
            }
        });

        // This second watcher on the inherited passwordInput shows or hides clearPasswordButton.
        // The base class only wires that button for clicks.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }

                if (s != null) {
                    passwordFilled = s.toString().length() != 0;
                    loginButton.setEnabled(emailValid && passwordFilled);
                }
            }
        });
        setupRegisterButton();
    }

    private void setupRegisterButton() {
        PhoneAccountActivity ownerActivity = (PhoneAccountActivity)activity;
        // The top-right button belongs to the activity, so its visibility, text, drawables and
        // listener are all reset here rather than assumed.
        ownerActivity.getTopRightButton().setVisibility(View.VISIBLE);
        ownerActivity.getTopRightButton().setText(R.string.psdk_phone_register);
        ownerActivity.getTopRightButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ownerActivity.getTopRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportStatistics.sendClick("psprt_reg", getPingbackName());
                LoginHelper.hideSoftKeyboard(activity);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBaseLine", true);
                // Exceptions from navigation are caught and printed instead of propagating out of
                // the click.
                try {
                    activity.navigateToPage(PhoneAccountActivity.PageType.REGISTER.ordinal(), true, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Set up again on reshow, because the shared button may have been changed while another
        // page was showing.
        if (!hidden) {
            setupRegisterButton();
        }
    }

    @Override
    protected String getAreaCode() {
        // Mail login has no area, so empty strings go to the presenter and into the bundles the
        // base class builds.
        return "";
    }

    @Override
    protected String getAreaName() {
        return "";
    }

    @Override
    protected String getPhoneNumber() {
        // The email address is what the base class sends as the phone-number argument and puts in
        // its bundles.
        return emailInput.getText().toString();
    }

    @Override
    protected String bindActivity() {
        return "LoginByMailUI";
    }

    @Override
    protected String getPingbackName() {
        return "mail_login";
    }

    @Override
    protected Fragment getContentFragment() {
        // The page itself is handed to OtherWayView.
        return this;
    }
}
