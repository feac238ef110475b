/*
 * Shows a re-login page for an account whose details come from the passport module: it fills in an
 * avatar and a masked phone number, and tapping submit requests an SMS code for that stored number
 * through the inherited resendSmsCode flow. onViewCreated binds the views, loads the user info,
 * records the source and reports the page as shown, in that order. The other buttons either switch
 * to the default SMS or phone login page or open the help center. An OtherWayView offers
 * third-party logins and receives forwarded activity results.
 */
package org.velreren.android.video.ui.account.login;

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
import org.velreren.android.video.ui.account.login2.MaskUtils;
import org.velreren.android.video.ui.account.register.AbsGetSmsCodeUI;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.video.module.icommunication.ModuleManager;

/*
 * 重登录界面
 */
public class LoginByResmsUI extends AbsGetSmsCodeUI implements View.OnClickListener {

    private PDraweeView avatarView; //账户头像

    private TextView reloginNameView; //重登录昵称 手机号


    protected TextView helpView;  //页面帮助按钮

    private OtherWayView otherWayView; //第三方登录父布局


    private TextView changeLoginView; //切换到其他登录

    @Override
    protected int getLayoutId() {
        // The current page name is registered as a side effect whenever the base class asks for
        // the layout, which happens before the view exists.
        LoginManager.getInstance().setCurrentPageName("LoginByResmsUI");
        return R.layout.psdk_login_resms;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // contentView must be set before initViews, which looks up every child through it, and
        // initViews must run before loadUserInfo writes into avatarView and reloginNameView.
        contentView = view;

        initViews();

        loadUserInfo();

        PassportManager.getUiHelper().getSourceTracker().trackSource(activity.getIntent(), getPingbackName());

        onPageShown();
    }

    //获取用户信息
    private void loadUserInfo() {
        // The user is fetched through the passport module message with id 101 rather than passed
        // in. phoneNumber and areaCode are then filled from it, so the later SMS request uses the
        // stored account and not typed input.
        UserInfo userInfo = (UserInfo) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(101));

        // An empty avatar URL falls back to the bundled default login image.
        if (!PassportUtils.isEmpty(userInfo.getAvatarUrl())) {
            avatarView.setImageURI(Uri.parse(userInfo.getAvatarUrl()));
        } else {
            avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
        }

        phoneNumber = userInfo.getUserPhone();
        areaCode = userInfo.getAreaCode();
        reloginNameView.setText(buildReloginText());
    }


    /**
     * The visible name is built from areaCode and phoneNumber through MaskUtils.maskPhone, so both
     * fields must already be set by loadUserInfo.
     */
    private String buildReloginText() {
        return MaskUtils.maskPhone(areaCode, phoneNumber);
    }

    @Override
    public void initViews() {
        avatarView = (PDraweeView) contentView.findViewById(R.id.phone_avatar_icon);
        reloginNameView = (TextView) contentView.findViewById(R.id.tv_relogin_name);
        submitButton = (TextView) contentView.findViewById(R.id.tv_submit);
        changeLoginView = (TextView) contentView.findViewById(R.id.tv_chg_login);
        helpView = (TextView) contentView.findViewById(R.id.tv_help);
        submitButton.setOnClickListener(this);
        changeLoginView.setOnClickListener(this);

        //帮助按钮设置点击事件
        if (PassportManager.getConfig().isHelpEnabled()) {
            helpView.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.line_help).setVisibility(View.GONE);
            helpView.setVisibility(View.GONE);
        }
        otherWayView = (OtherWayView) contentView.findViewById(R.id.other_way_view);
        otherWayView.setFragment(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_submit) {
            PassportStatistics.sendClickPingback("sl_login", getPingbackName()); //点击继续登录
            resendSmsCode();
        } else if (id == R.id.tv_chg_login) {
            PassportStatistics.sendClickPingback("psprt_other", getPingbackName()); //点击其他方式登录
            // The other-login button leads to the SMS login page if LoginHelper reports SMS as the
            // default, and to the phone login page otherwise. The page type's ordinal is the id
            // that navigateToPage takes.
            if (LoginHelper.isSmsLoginDefault()) {
                activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_SMS.ordinal(), true, null);
            } else {
                activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_PHONE.ordinal(), true, null);
            }
        } else if (id == R.id.tv_help) {
            PassportStatistics.sendClickPingback("psprt_help", getPingbackName());
            // 跳转帮助中心页面
            PassportManager.getUiHelper().openHelpCenter(activity);
        }
    }

    @Override
    protected int getPageAction() {
        return 5;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // otherWayView is only assigned in initViews, so the null check covers results or teardown
        // that arrive when the view was never built.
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
        return "re_sms_login";
    }


    @Override
    protected String getPageName() {
        return "LoginByResmsUI";
    }


    /**
     * Returns the number loaded from the stored account, never one typed on this page.
     */
    @Override
    protected String getPhoneNumber() {
        return phoneNumber;
    }
}
