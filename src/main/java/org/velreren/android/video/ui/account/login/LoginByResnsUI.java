/*
 * Offers a one-tap re-login with the third-party way used last, read from LoginPreferences, and
 * shows the stored avatar and phone beside a submit button styled for that way. loadAccountInfo
 * stores a small Byte tag on submitLayout, and dispatchLoginByTag later reads it back to call the
 * matching OtherWayView login method. The same way is excluded from the OtherWayView list so it is
 * not offered twice. When no last way is stored, or the stored one is not listed in the switch,
 * the page immediately navigates to SMS login instead. It also keeps the activity's shared
 * top-right button set to register.
 */
package org.velreren.android.video.ui.account.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * 关联登录界面
 */
public class LoginByResnsUI extends AccountBaseUIPage {


    private PDraweeView avatarView; //账户头像

    private TextView reloginNameView; //重登录昵称

    /**
     * Clickable container whose tag holds the Byte chosen in loadAccountInfo; with no tag set,
     * taps do nothing.
     */
    private View submitLayout;

    private OtherWayView otherWayView; //三方登录父布局

    private TextView submitTextView;

    @Override
    protected int getLayoutId() {
        LoginManager.getInstance().setCurrentPageName("LoginByResnsUI");
        return R.layout.psdk_login_resns;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound before loadAccountInfo writes into them and sets the submit tag.
        contentView = view;
        initViews();

        loadAccountInfo();

        PassportManager.getUiHelper().getSourceTracker().trackSource(activity.getIntent(), getPingbackName());

        onPageShown();

    }

    //获取账户信息
    private void loadAccountInfo() {

        UserInfo userInfo = (UserInfo) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(101));

        if (!PassportUtils.isEmpty(userInfo.getAvatarUrl())) {
            avatarView.setImageURI(Uri.parse(userInfo.getAvatarUrl()));
        } else {
            avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
        }

        //重登录名称
        reloginNameView.setText(userInfo.getUserPhone());

        String loginWay = LoginPreferences.getLastLoginWay();

        if (PassportUtils.isNotEmpty(loginWay)) {
            // Stays 0 if the stored string is not a number. No case matches 0, so a bad value
            // takes the default branch to SMS login.
            int loginWayCode = 0;

            try {
                loginWayCode = Integer.parseInt(loginWay);
            } catch (Exception e) {
            }


            // 按上次登录方式设置按钮，标记值由 dispatchLoginByTag 处理
            switch (loginWayCode) {
                case 29:
                    submitLayout.setTag((byte) 1);
                    submitTextView.setText(R.string.psdk_resns_wx);
                    submitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_wx, 0, 0, 0);
                    this.otherWayView.setExcludedWay(0);
                    break;
                case 4:
                    submitLayout.setTag((byte) 2);
                    this.submitTextView.setText(R.string.psdk_resns_qq);
                    this.submitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_qq, 0, 0, 0);
                    this.otherWayView.setExcludedWay(1);
                    break;
                case 1:
                    submitLayout.setTag((byte) 4);
                    this.submitTextView.setText(R.string.psdk_resns_bd);
                    this.submitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_bd, 0, 0, 0);
                    this.otherWayView.setExcludedWay(5);
                    break;
                case 2:
                    submitLayout.setTag((byte) 3);
                    this.submitTextView.setText(R.string.psdk_resns_wb);
                    this.submitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_wb, 0, 0, 0);
                    this.otherWayView.setExcludedWay(3);
                    break;
                default:
                    activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_SMS.ordinal(), true, null);
            }
        } else {
            // An empty or missing last-login value also sends this page on to SMS login.
            activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_SMS.ordinal(), true, null);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The top-right button belongs to the activity, and other pages such as the SMS login page
        // reset it, so it is reapplied every time this page becomes visible again.
        if (!hidden) {
            setupRegisterButton();
        }
    }

    private void setupRegisterButton() {
        PhoneAccountActivity paActivity = (PhoneAccountActivity) activity;
        paActivity.getTopRightButton().setVisibility(View.VISIBLE);
        paActivity.getTopRightButton().setText(R.string.psdk_phone_register);
        paActivity.getTopRightButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        paActivity.getTopRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportStatistics.sendClickPingback("psprt_reg", getPingbackName());
                // The keyboard is hidden before leaving for the register page, which receives
                // isBaseLine set to true.
                LoginHelper.hideSoftKeyboard(activity);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBaseLine", true);
                // A failure inside navigateToPage is caught and printed instead of escaping the
                // click handler.
                try {
                    activity.navigateToPage(PhoneAccountActivity.PageType.REGISTER.ordinal(), true, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initViews() {
        avatarView = (PDraweeView) contentView.findViewById(R.id.phone_avatar_icon);
        reloginNameView = (TextView) contentView.findViewById(R.id.tv_relogin_name);
        submitTextView = (TextView) contentView.findViewById(R.id.tv_submit);
        submitLayout = contentView.findViewById(R.id.rl_submit);

        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchLoginByTag();
            }
        });
        this.otherWayView = (OtherWayView) contentView.findViewById(R.id.other_way_view);
        this.otherWayView.setFragment(this);
        // Sets up the register button once on creation; onHiddenChanged repeats this whenever the
        // page is shown again.
        setupRegisterButton();
    }


    //点击第三方登录最近一次登录的第三方
    private void dispatchLoginByTag() {
        // The tag is boxed from the byte casts in loadAccountInfo, so the instanceof check against
        // Byte matches it. A missing tag, or any value outside 1 to 4, triggers no login. Example:
        // last way code 29 stores tag 1, so a tap calls loginWeixin.
        Object tag = submitLayout.getTag();
        if (tag instanceof Byte) {
            switch ((Byte) tag) {
                case 4: {
                    otherWayView.loginBaidu((Activity) activity);
                    break;
                }
                case 2: {
                    otherWayView.loginQq(activity);
                    break;
                }
                case 3: {
                    otherWayView.loginWeibo(activity);
                    break;
                }
                case 1: {
                    otherWayView.loginWeixin(activity);
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // otherWayView is set only in initViews, hence the null guard here and in onDestroyView.
        if (otherWayView != null) {
            otherWayView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (otherWayView != null) {
            otherWayView.release();
        }
    }

    @Override
    protected String getPingbackName() {
        return "re_sns_login";
    }


    @Override
    protected String getPageName() {
        return "LoginByResnsUI";
    }
}
