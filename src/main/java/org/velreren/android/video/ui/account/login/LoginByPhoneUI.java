/*
 * Phone-number and password login page. After the parent's view setup it finds its views, restores
 * the last chosen region, and keeps the login button enabled only while the password is non-empty
 * and the phone number fits the region's length rule. Region choice goes through
 * AreaCodeListActivity under request code 0, and the choice is saved to LoginPreferences for the
 * next visit. The region code, region label and phone text reach the parent through getAreaCode,
 * getAreaName and getPhoneNumber. Each time the page is shown, the activity's top-right button is
 * turned into a register link.
 */
package org.velreren.android.video.ui.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.login.LoginManager;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.view.ThemeUtil;

public class LoginByPhoneUI extends AbsPwdLoginUI {

    /**
     * Tracks whether the password box has text. Only the password watcher updates it; the phone
     * watcher and the region result reuse the last value.
     */
    private boolean passwordFilled;
    private ImageView clearButton;
    private EditText phoneEdit;
    private TextView regionText;
    /**
     * Dialing code as digits, e.g. "86". It is set by loadRegion or by the region picker and
     * returned by getAreaCode.
     */
    private String regionCode;

    @Override
    protected int getLayoutId() {
        // Registers this page's name as the current page while the layout is being chosen.
        LoginManager.getInstance().setCurrentPage(getPageName());
        return R.layout.psdk_login_phone;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // doLogin must run before loadRegion because doLogin is where regionText is looked up.
        // Both use contentView, passwordInput and loginButton, which this class never assigns, so
        // they come after super.onViewCreated.
        doLogin();
        loadRegion();
        ImageView imageView_brandImage = contentView.findViewById(R.id.iv_icon_logo);
        imageView_brandImage.setImageDrawable(PassportManager.getUiConfig().getLogoDrawable());
        ThemeUtil.fadeIn(imageView_brandImage);
        onPageShown();
    }

    private void loadRegion() {
        String lastCode = LoginPreferences.getLastRegionCode();
        String lastName = LoginPreferences.getLastRegionName();
        // Both stored values must be non-empty to be reused. Otherwise the default follows the
        // client's Taiwan mode: Taiwan mode gives code "886" with the Taiwan label, and any other
        // mode gives "86".
        if (!TextUtils.isEmpty(lastCode) && !TextUtils.isEmpty(lastName)) {
            regionCode = lastCode;
            regionText.setText(lastName);
        } else {
            boolean chinaTai = PassportManager.getClientAdapter().isTaiwanMode();
            regionText.setText(chinaTai ?
                    R.string.psdk_phone_my_setting_region_taiwan :
                    R.string.psdk_phone_my_setting_region_mainland);
            regionCode = chinaTai ? "886" : "86";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 is the one used when opening AreaCodeListActivity in doLogin.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    Region region = data.getParcelableExtra("region");
                    if (null != region) {
                        regionCode = region.code;
                        regionText.setText(region.name);
                        // The length rule depends on the region, so the button is re-evaluated
                        // here. An 11-digit number that was valid under "86" fails after switching
                        // to "886", which needs exactly 10.
                        loginButton.setEnabled(passwordFilled && showMustChangePwdDialog());
                        // Saved so that loadRegion picks this region on the next visit.
                        LoginPreferences.setLastRegionCode(regionCode);
                        LoginPreferences.setLastRegionName(region.name);
                    }
                }
                break;
        }
    }

    @Override
    protected Fragment getContentFragment() {
        return this;
    }

    public void doLogin() {

        regionText = contentView.findViewById(R.id.phone_my_account_region_choice);
        clearButton = contentView.findViewById(R.id.img_delete_t);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the phone watcher, which hides this button and disables
                // login.
                phoneEdit.setText(null);
            }
        });

        // This is the same view as regionText. Tapping it hides the keyboard and opens the region
        // list for a result.
        contentView.findViewById(R.id.phone_my_account_region_choice).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PassportStatistics.sendClick("", getPingbackName());
                LoginHelper.hideSoftKeyboard(activity);
                Intent intent = new Intent(activity, AreaCodeListActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        phoneEdit = (EditText) contentView.findViewById(R.id.et_phone);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s && s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Recomputed on every phone edit, using the last known password state.
                loginButton.setEnabled(passwordFilled && showMustChangePwdDialog());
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
                    // Kept in a field so the phone watcher and the region result can combine it
                    // with the phone length check.
                    passwordFilled = s.toString().length() != 0;
                    loginButton.setEnabled(passwordFilled && showMustChangePwdDialog());
                }
            }
        });
        forgetPassword();
    }

    @Override
    protected String getAreaCode() {
        return regionCode;
    }

    @Override
    protected String getAreaName() {
        return regionText.getText().toString();
    }

    @Override
    protected String getPhoneNumber() {
        return phoneEdit.getText().toString();
    }

    private void forgetPassword() {
        // Turns the host activity's top-right button into a register link with no icon. The cast
        // requires the host to be PhoneAccountActivity.
        PhoneAccountActivity thisActivity = ((PhoneAccountActivity) activity);
        thisActivity.getTopRightButton().setVisibility(View.VISIBLE);
        thisActivity.getTopRightButton().setText(R.string.psdk_phone_register);
        thisActivity.getTopRightButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        thisActivity.getTopRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 注册
                PassportStatistics.sendClick("", getPingbackName());
                LoginHelper.hideSoftKeyboard(activity);
                Bundle bundle = new Bundle();
                // The register page receives isBaseLine=true. Any exception from navigation is
                // only printed, and the user stays on this page.
                bundle.putBoolean("isBaseLine", true);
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
        // The top-right button belongs to the activity, and the QR login page sets it up too. It
        // is therefore restored each time this page becomes visible again.
        if (!hidden) {
            forgetPassword();
        }
    }

    private boolean showMustChangePwdDialog() {
        // Checks phone length per region: exactly 11 characters for "86", exactly 10 for "886",
        // and any non-empty text otherwise. For example, 12 characters under code "1" pass, while
        // 10 under "86" fail.
        return "86".equals(regionCode) ? phoneEdit.length() == 11 : "886".equals(regionCode) ? phoneEdit.length() == 10 : phoneEdit.length() != 0;
    }

    @Override
    protected String getPageName() {
        // Also used as the current-page name set in getLayoutId.
        return "LoginByPhoneUI";
    }

    @Override
    protected String getPingbackName() {
        return "account_login";
    }
}
