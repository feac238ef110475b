/*
 * Password re-login page for the account already held by the passport module. It reads the avatar,
 * account name and area code, shows the masked name, and enables login as soon as a password is
 * typed. The stored account name and area code are what the parent receives as phone number and
 * area code. A link switches to SMS or phone login depending on the host's default.
 */
package org.velreren.android.video.ui.account.login;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.login2.MaskUtils;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.video.module.icommunication.ModuleManager;

public class LoginByRepwdUI extends AbsPwdLoginUI {

    private String avatarUrl;
    private String accountName, regionCode;
    private TextView reloginNameText, changeLoginText;
    private PDraweeView avatarView;

    @Override
    protected int getLayoutId() {
        LoginManager.getInstance().setCurrentPage(getPageName());
        return R.layout.psdk_login_repwd;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before super.onViewCreated, so avatarUrl, accountName and regionCode are filled in
        // before the parent's view setup and setupViews.
        loadUserInfo();
        super.onViewCreated(view, savedInstanceState);

        setupViews();
        onPageShown();
    }

    public void setupViews() {

        avatarView = (PDraweeView) contentView.findViewById(R.id.phone_avatar_icon);
        reloginNameText = (TextView) contentView.findViewById(R.id.tv_relogin_name);
        changeLoginText = (TextView) contentView.findViewById(R.id.tv_chg_login);
        changeLoginText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PassportStatistics.sendClick("", getPingbackName());
                // The host setting picks the replacement page: SMS login when it is the default,
                // phone-and-password login otherwise.
                if (LoginHelper.isHostSmsLoginDefault()) {
                    activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_SMS.ordinal(), true, null);
                } else {
                    activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_PHONE.ordinal(), true, null);
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s && s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }

                if (s != null) {
                    // Only the password matters here because the account is fixed; an empty box
                    // disables login.
                    loginButton.setEnabled(s.toString().length() != 0);
                }
            }
        });

        // Falls back to the built-in login image when no avatar URL is stored.
        if (!PassportUtils.isEmpty(avatarUrl)) {
            avatarView.setImageURI(Uri.parse(avatarUrl));
        } else {
            avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
        }
        reloginNameText.setText(getMaskedName());
    }

    @Override
    protected String getAreaCode() {
        return regionCode;
    }

    @Override
    protected String getAreaName() {
        // Maps the area code to a label: "86" gives the mainland string and "886" the Taiwan
        // string. Any other code, including null, gives the region name last saved by the phone
        // login page's picker.
        return "86".equals(regionCode)
                ? activity.getString(R.string.psdk_phone_my_setting_region_mainland)
                : "886".equals(regionCode)
                ? activity.getString(R.string.psdk_phone_my_setting_region_taiwan)
                : LoginPreferences.getLastRegionName();
    }

    @Override
    protected String getPhoneNumber() {
        return accountName;
    }

    private void loadUserInfo() {
        // The result is cast straight to UserInfo. Its area code drives both the name masking and
        // the pingback name.
        UserInfo info = (UserInfo) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(101));
        avatarUrl = info.getAvatarUrl();
        accountName = info.getAccountName();
        regionCode = info.getAreaCode();
    }

    private String getMaskedName() {
        return MaskUtils.maskPhone(regionCode, accountName);
    }

    @Override
    protected String getPageName() {
        return "LoginByRepwdUI";
    }

    @Override
    protected String getPingbackName() {
        // A non-empty area code is taken as a phone account, and an empty or null one as a mail
        // account.
        return !TextUtils.isEmpty(regionCode) ? "re_account_login" : "re_mail_login";
    }

    @Override
    protected Fragment getContentFragment() {
        return this;
    }

}
