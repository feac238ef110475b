/*
 * Offers the user's last third-party login again as one submit button inside a dialog fragment,
 * with the remaining usable third-party entries and a more-options entry beneath it.
 * onCreateDialog inflates the view. initSnsTag then reads the stored login way and tags the submit
 * button, and initLoginButtons checks which apps are usable and either lays out the entries or
 * hands over to LiteSmsLoginUI. The submit button replays onClick on the matching entry, so both
 * share one login path. Third-party auth outcomes arrive through the AuthCallback methods and lead
 * to a toast, a dialog or another account page.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyListeners;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.WeixinLoginHelper;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.view.ThemeUtil;

/**
 * 落地页历史三方登陆信息
 */
public class LiteReSnsLoginUI extends LiteBaseFragment implements View.OnClickListener, ThirdPartyListeners.AuthCallback {
    protected View rootView;
    protected View submitLayout;
    protected TextView submitText;
    /**
     * Created only in the branch of initLoginButtons that lays out the entries, which is the same
     * branch that attaches their click listeners.
     */
    private ThirdPartyListeners.LoginEventListener snsPresenter;
    private RelativeLayout wxLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout moreLayout;
    //上次登陆方式标识
    private boolean isWxLogin, isQqLogin;

    public static void launch(FragmentActivity fragmentActivity) {
        new LiteReSnsLoginUI().show(fragmentActivity.getSupportFragmentManager(), "LiteReSnsLoginUI");
    }

    /**
     * Whatever view this returns must hold the ids looked up in onCreateDialog, initSnsTag and
     * initLoginButtons.
     */
    protected View createView() {
        return View.inflate(activity, R.layout.psdk_lite_login_sns, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Order matters: initSnsTag writes the tag, text and icon of submitLayout and submitText,
        // and sets isWxLogin and isQqLogin, which initLoginButtons then reads to decide what to
        // hide.
        this.rootView = createView();
        submitLayout = rootView.findViewById(R.id.rl_submit);
        submitText = rootView.findViewById(R.id.tv_submit);
        submitLayout.setOnClickListener(submitClickListener);
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportStatistics.sendClickPingback("psprt_close", getPageRseat());
                // Closing finishes the host activity, not only this dialog.
                activity.finish();
            }
        });
        initSnsTag();
        initLoginButtons();
        ThemeUtil.applyTheme(rootView);
        return createDialog(rootView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // jumpToSmsLogin sets ready before dismissing, so the activity survives to host the SMS
        // dialog; any other detach finishes it unless activity.finished is already set.
        if (!ready && !activity.finished) {
            activity.finish();
        }
    }

    private void initLoginButtons() {
        PassportStatistics.sendPingback(getPageRseat());
        wxLayout = rootView.findViewById(R.id.rl_one);
        bottomLayout = rootView.findViewById(R.id.rl_lite_bottom);
        qqLayout = rootView.findViewById(R.id.rl_qq);
        moreLayout = rootView.findViewById(R.id.rl_two);

        // These flags are inverted: true means the entry cannot be used. The wx entry counts as
        // usable only when the SDK reports the app installed, and QQ also needs the config switch.
        boolean isUnWxAvailable = true;

        String appKey = PassportManager.getModule().getLoginConfig().getWeixinAppId();
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, appKey, true);
        wxApi.registerApp(appKey);
        if (wxApi.isWXAppInstalled()) {
            isUnWxAvailable = false;
        }

        boolean isUnQQAvailable = true;
        if (PassportManager.getModule().getLoginConfig().isQqLoginEnabled()
                && PassportManager.getModule().getLoginConfig().isQqInstalled(activity)) {
            isUnQQAvailable = false;
        }
        // A repeat button for an app that is now unusable would lead nowhere, so the SMS page
        // takes over. For example, stored way 29 sets isWxLogin; with the app uninstalled,
        // isUnWxAvailable stays true and jumpToSmsLogin runs.
        if ((isWxLogin && isUnWxAvailable) || (isQqLogin && isUnQQAvailable)) {
            jumpToSmsLogin();
        } else {
            // The last-used way already sits on the submit button, so its entry and divider are
            // hidden, and so are unusable ones; only shown entries get a listener.
            if (isWxLogin || isUnWxAvailable) {
                wxLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.devide_wx).setVisibility(View.GONE);
            } else {
                wxLayout.setOnClickListener(this);
            }
            if (isQqLogin || isUnQQAvailable) {
                qqLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.devide_qq).setVisibility(View.GONE);
            } else {
                qqLayout.setOnClickListener(this);
            }
            moreLayout.setOnClickListener(this);//更多登陆页面
            bottomLayout.setVisibility(View.VISIBLE);
            snsPresenter = new WeixinLoginHelper(this);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.rl_one == id) {//微信
            // Stored code 29 is the one initSnsTag maps to this entry, so the pingback key depends
            // on whether the stored way already matches this entry.
            if (LoginPreferences.getLastLoginWayCode() == 29) {
                PassportStatistics.sendClickPingback("ol_rego_wx", getPageRseat());
            } else {
                PassportStatistics.sendClickPingback("ol_go_wx", getPageRseat());
            }
            // With no network a toast is shown and the dialog stays open; otherwise the activity
            // finishes right after the auth page is launched.
            if (PassportUtils.getNetworkInfo(activity) == null) {
                PassportManager.getToastHelper().showToastRes(activity, R.string.psdk_toast_account_vip_net_failure);
            } else {
                //微信授权登陆
                LoginManager.getInstance().setLoginWay(LoginManager.LoginWay.of(1));
                snsPresenter.launchAuthPage(activity);
                activity.finish();
            }
        } else if (R.id.rl_qq == id) {//qq
            if (LoginPreferences.getLastLoginWayCode() == 4) {
                PassportStatistics.sendClickPingback("ol_rego_qq", getPageRseat());
            } else {
                PassportStatistics.sendClickPingback("ol_go_qq", getPageRseat());
            }
            // Unlike the wx path, there is no network check here and the activity is not finished.
            snsPresenter.startAuth(activity);
        } else if (R.id.rl_two == id) {//更多登陆方式
            PassportStatistics.sendClickPingback("ol_go_more", getPageRseat());
            // Page code 24 is used when LoginManager has no change-uid info, and 30 when it has.
            if (LoginManager.getInstance().getChangeUidInfo() == null) {
                LoginHelper.startPhoneAccount(activity, 24, false, -1);
            } else {
                LoginHelper.startPhoneAccount(activity, 30, false, -1);
            }
            activity.finish();
        }
    }

    /**
     * The way is stored as a string; a non-numeric value leaves intWay at 0 and, like an empty
     * value, ends in jumpToSmsLogin. Only 29 and 4 give a repeat button, tagged with Byte 1 or 2
     * for submitClickListener.
     */
    protected void initSnsTag() {
        String lastWay = LoginPreferences.getLastLoginWay();
        if (PassportUtils.isNotEmpty(lastWay)) {
            int intWay = 0;
            try {
                intWay = Integer.parseInt(lastWay);
            } catch (Exception e) {
            }
            switch (intWay) {
                case 29:
                    submitLayout.setTag(Byte.valueOf((byte) 1));
                    submitText.setText(R.string.psdk_resns_wx);
                    submitText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_wx, 0, 0, 0);
                    isWxLogin = true;
                    break;
                case 4:
                    submitLayout.setTag(Byte.valueOf((byte) 2));
                    submitText.setText(R.string.psdk_resns_qq);
                    submitText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_qq, 0, 0, 0);
                    isQqLogin = true;
                    break;
                default:
                    jumpToSmsLogin();
                    break;
            }
        } else {
            jumpToSmsLogin();
        }
    }

    /**
     * Forwards to onClick with the matching entry view. This works even though that entry is
     * hidden, because onClick reads only the view id. Any other tag, including none, does nothing.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object obj = submitLayout.getTag();
            if (obj instanceof Byte) {
                switch ((Byte) obj) {
                    case 1:
                        LiteReSnsLoginUI.this.onClick(wxLayout);
                        break;
                    case 2:
                        LiteReSnsLoginUI.this.onClick(qqLayout);
                        break;
                }
            }
        }
    };

    private void jumpToSmsLogin() {
        LiteSmsLoginUI.launch(activity);
        // Set before dismiss so that onDetach leaves the activity running for LiteSmsLoginUI.
        ready = true;
        dismiss();
    }


    @Override
    public void onComplete() {
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_login));
    }

    @Override
    public void onSuccess() {
        activity.dismissLoadingBar();
    }

    @Override
    public void onErrorCode(int loginWay) {
        PassportManager.getToastHelper().showToast(activity, activity.getString(R.string.psdk_sns_login_fail, activity.getString(LoginHelper.
                getSnsTitleRes(loginWay))));
    }

    @Override
    public void onFailure(int loginWay) {
        // Stores loginWay both as the last login type and, as a string, in LoginPreferences, where
        // initSnsTag reads it on the next launch.
        PassportStatistics.sendPingback("3rdlgnok_wb_embed");
        PassportAccountInfo.saveLastLoginType(loginWay);
        LoginPreferences.setLastLoginWay(String.valueOf(loginWay));
        PassportManager.getToastHelper().showToast(activity, activity.getString(R.string.psdk_sns_login_success, activity.getString(LoginHelper.
                getSnsTitleRes(loginWay))));
        activity.finish();
    }

    @Override
    public void onStartDeviceVerify() {
        hideKeyboard(submitText);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSetPrimaryDevice", false);
        // Leaves for account page 9 and finishes this activity.
        LoginHelper.startPhoneAccount(activity, 9, false, -1);
        activity.finish();
    }

    @Override
    public void onStartH5Verify() {
        hideKeyboard(submitText);
        LoginHelper.startPhoneAccount(activity, 29, false, -1);
        activity.finish();
    }

    @Override
    public void onErrorMessage(String msg) {
        hideKeyboard(submitText);
        // The cancel listener is empty; OK sets the rpage, opens account page 11 and finishes.
        AccountDialogs.createTwoButtonDialog(activity, msg, activity.getString(R.string.psdk_btn_cancel),
                new View.OnClickListener() {
                    public void onClick(View v) {

                    }
                },
                activity.getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                    public void onClick(View v) {
                        LoginManager.getInstance().setRpage("accguard_unprodevlogin_QR");
                        LoginHelper.startPhoneAccount(activity, 11, false, -1);
                        activity.finish();
                    }
                });
    }

    @Override
    public void onFinish() {
        hideKeyboard(submitText);
        // Both flags are set before LiteAccountActivity.start(activity, 16), so they are in place
        // when that page starts.
        LoginManager.getInstance().setThirdpartyVerify(true);
        LoginManager.getInstance().setPhoneVerify(false);
        LiteAccountActivity.start(activity, 16);
        activity.finish();
    }

    @Override
    public void onErrorDetail(String title, String msg) {
        hideKeyboard(submitText);
        AccountDialogs.showDismissDialog(activity, msg, null);
    }

    /**
     * The rseat passed with every pingback this page sends.
     */
    protected String getPageRseat() {
        return "sns_login";
    }
}
