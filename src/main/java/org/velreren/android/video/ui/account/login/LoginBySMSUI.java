/*
 * Phone-number login page: the user picks a region and types a number, and submit takes the typed
 * text and starts the inherited SMS code flow. Region and number may be prefilled from a Bundle
 * left on the activity by the page that navigated here; otherwise the base class's saved region is
 * used. initViews wires up help, the activity's top-right register button and a third-party
 * OtherWayView. The OtherWayView also receives forwarded activity results and is released with the
 * view.
 */
package org.velreren.android.video.ui.account.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.login.LoginManager;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.register.AbsGetSmsCodeUI;

/**
 * 手机登录 or 注册界面
 */
public class LoginBySMSUI extends AbsGetSmsCodeUI implements View.OnClickListener {

    private TextView helpView; //页面帮助按钮

    private OtherWayView otherWayView; //三方登录父布局


    @Override
    protected int getLayoutId() {
        LoginManager.getInstance().setCurrentPageName("LoginBySMSUI");
        return R.layout.psdk_login_sms;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read first because loadSavedRegion checks them. initViews runs before
        // loadSavedRegion, which writes into regionText and phoneEditText.
        contentView = view;
        loadArguments();
        initViews();
        loadSavedRegion();

        PassportManager.getUiHelper().getSourceTracker().trackSource(activity.getIntent(), getPingbackName());

        // The logo is taken from the passport config, replacing whatever the layout declares.
        ImageView qiyiIcon =  (ImageView) contentView.findViewById(R.id.iv_icon_logo);
        qiyiIcon.setImageDrawable(PassportManager.getConfig().getLogoDrawable());
        onPageShown();
    }

    /**
     * 加载参数
     */
    private void loadArguments() {
        // Only a Bundle is used. Null or any other type leaves areaName, areaCode and phoneNumber
        // as they were, so loadSavedRegion falls back to the base behaviour if areaCode is still
        // empty.
        Object data = activity.getData();
        if (data != null && data instanceof Bundle) {
            Bundle args = (Bundle) data;
            areaName = args.getString("areaName");
            areaCode = args.getString("areaCode");
            phoneNumber = args.getString("phoneNumber");
        }
    }


    @Override
    protected void initViews() {
        // submitButton is not assigned in this class, so its listener is set only after
        // super.initViews has run.
        super.initViews();
        helpView = (TextView) contentView.findViewById(R.id.tv_help);
        //帮助按钮设置点击事件
        if (PassportManager.getConfig().isHelpEnabled()) {
            helpView.setOnClickListener(this);
        } else {
            helpView.setVisibility(View.GONE);
        }

        otherWayView = (OtherWayView) contentView.findViewById(R.id.other_way_view);
        otherWayView.setFragment(this);
        submitButton.setOnClickListener(this);
        setupRegisterButton();
    }

    // 读取区号
    @Override
    protected void loadSavedRegion() {
        // A non-empty areaCode means arguments arrived, so their region name and number fill the
        // form. An empty or null areaCode keeps the base class's saved region instead.
        if (!TextUtils.isEmpty(areaCode)) {
            regionText.setText(areaName);
            phoneEditText.setText(phoneNumber);
        } else {
            super.loadSavedRegion();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_submit) {
            PassportStatistics.sendClickPingback("sl_login", getPingbackName());
            submitPhone();
        } else if (id == R.id.tv_help) {
            PassportStatistics.sendClickPingback("psprt_help", getPingbackName());
            // 跳转帮助中心页面
            PassportManager.getUiHelper().openHelpCenter(activity);
        }
    }

    private void submitPhone() {
        // The typed text is taken as is, with no trimming or checks here. It overwrites any
        // prefilled phoneNumber before the SMS code is requested.
        phoneNumber = phoneEditText.getText().toString();
        resendSmsCode();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The register button lives on the activity and other pages change it, so it is restored
        // whenever this page is shown again.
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
                LoginHelper.hideSoftKeyboard(activity);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBaseLine", true);
                // A failure in navigateToPage is caught and printed instead of escaping the click
                // handler.
                try {
                    activity.navigateToPage(PhoneAccountActivity.PageType.REGISTER.ordinal(), true, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int getPageAction() {
        return 4;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (otherWayView != null) {
            otherWayView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getPingbackName() {
        return "sms_login";
    }


    @Override
    protected String getPageName() {
        return "LoginBySMSUI";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (otherWayView != null) {
            otherWayView.release();
        }
    }
}
