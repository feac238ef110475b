/*
 * Extends the phone verification-code login page with a row of other login entries: wx, QQ, a
 * more-options page and login with the prefetched local number. sendShowPingback finds the entry
 * views and calls prefetchPhone. prefetchPhone either builds the entries through initLoginOptions
 * at once, or asks the passport module to prefetch the number and races that request against a
 * 2-second timer. Whichever finishes first builds the entries, and two shared flags stop the later
 * one from doing so again. Clicks go through onClick, and third-party results come back through
 * the AuthCallback methods, which lead to a toast, a dialog or another account page.
 */
package org.velreren.android.video.ui.account.lite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyListeners;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.WeixinLoginHelper;
import org.velreren.android.video.ui.account.login2.CodeCountDownTimer;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.video.module.icommunication.Communication;
import org.velreren.video.module.icommunication.CommunicationCallback;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * 精简版手机验证码登陆界面
 */
public class LiteSmsLoginUI extends LiteVerifyPhoneUI implements View.OnClickListener, ThirdPartyListeners.AuthCallback
{
    /**
     * Created in initLoginOptions; onClick depends on it, and entries get listeners only in that
     * same method.
     */
    private ThirdPartyListeners.LoginEventListener snsPresenter;//第三方登陆presenter
    private RelativeLayout wxLayout, qqLayout, moreLayout, mobileLoginLayout; //微信、qq、更多登陆，本机登陆入口
    private LinearLayout bottomLayout; //登陆方式入口布局
    private TextView titleText; //页面标题文本

    /**
     * isPrefetchTimeout is set by the timer and isPrefetchReturned by either prefetch callback.
     * Whichever of the two comes first builds the entries, and the other sees its flag and stops.
     */
    private boolean isPrefetchTimeout = false;
    private boolean isPrefetchReturned = false;

    public static void launch(FragmentActivity activity)
    {
        new LiteSmsLoginUI().show(activity.getSupportFragmentManager(), "LiteSmsLoginUI");
    }

    @Override
    protected View inflateContentView()
    {
        View view = View.inflate(activity, R.layout.psdk_lite_login_sms, null);
        return view;
    }

    @Override
    protected void sendShowPingback()
    {
        // The intent extra "title" replaces the layout's title only when it is present and
        // non-empty.
        titleText = rootView.findViewById(R.id.tv_title);
        String title = PassportUtils.getStringExtra(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title))
        {
            titleText.setText(title);
        }
        wxLayout = rootView.findViewById(R.id.rl_one);
        bottomLayout = rootView.findViewById(R.id.rl_lite_bottom);
        qqLayout = rootView.findViewById(R.id.rl_qq);
        moreLayout = rootView.findViewById(R.id.rl_two);
        mobileLoginLayout = rootView.findViewById(R.id.rl_mobile_login);
        //预取本机号码后初始化登陆方式
        prefetchPhone();
        super.sendShowPingback();
    }

    private void initLoginOptions()
    {
        // These availability flags are inverted: true hides the entry. The wx entry needs the SDK
        // to report the app installed, and QQ needs the config switch and the install check.
        boolean isUnWxAvailable = true;
        String appKey = PassportManager.getModule().getLoginConfig().getWeixinAppId();
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, appKey, true);
        wxApi.registerApp(appKey);
        if (wxApi.isWXAppInstalled())
        {
            isUnWxAvailable = false;
        }

        boolean isUnQQAvailable = true;
        if (PassportManager.getModule().getLoginConfig().isQqLoginEnabled() && PassportManager.getModule().getLoginConfig()
                .isQqInstalled(activity))
        {
            isUnQQAvailable = false;
        }
        // Local-number login needs three things: the config switch, a successful prefetch and the
        // availability check. So when entries are built from the timer or a failed prefetch, this
        // entry appears only if LoginManager still reports a prefetch success.
        boolean isUnPhoneAvailable = true;
        if (PassportManager.getModule().getLoginConfig().isMobileLoginEnabled() && LoginManager.getInstance()
                .isPrefetchSuccess() && PassportManager.getModule().getLoginConfig()
                .isMobileLoginAvailable(activity))
        {
            isUnPhoneAvailable = false;
        }
        //无微信
        if (isUnWxAvailable)
        {
            wxLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.devide_wx).setVisibility(View.GONE);
        }
        else
        {
            // Every usable entry stays visible; the one matching the stored way (29 here, 4 for
            // QQ) gets a corner badge.
            if (LoginPreferences.getLastLoginWayCode() == 29)
            {
                addArrowIcon(wxLayout, R.id.img_one);
            }
            wxLayout.setOnClickListener(this);
        }

        if (isUnQQAvailable)
        {
            qqLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.devide_qq).setVisibility(View.GONE);
        }
        else
        {
            if (LoginPreferences.getLastLoginWayCode() == 4)
            {
                addArrowIcon(qqLayout, R.id.img_qq);
            }
            qqLayout.setOnClickListener(this);
        }
        moreLayout.setOnClickListener(this);

        if (isUnPhoneAvailable)
        {
            mobileLoginLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.devide_moile_login).setVisibility(View.GONE);
        }
        else
        {
            mobileLoginLayout.setOnClickListener(this);
        }

        // Until initLoginOptions runs, no entry has a click listener and snsPresenter is null.
        bottomLayout.setVisibility(View.VISIBLE);
        snsPresenter = new WeixinLoginHelper(this);
    }

    //添加最后一次登陆方式角标
    private void addArrowIcon(ViewGroup view, int imgResId)
    {
        // The badge's left edge is aligned with the entry's icon (imgResId) and then moved right
        // by a leftMargin of 60. That margin is in raw pixels, so the visible offset varies with
        // screen density. ALIGN_LEFT only works inside a RelativeLayout, which both callers pass.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_LEFT, imgResId);
        params.leftMargin = 60;
        ImageView img = new ImageView(activity);
        img.setLayoutParams(params);
        img.setImageResource(R.drawable.psdk_other_way_corner);
        view.addView(img);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.rl_one == id)
        {//微信
            // The pingback key depends on whether the stored way is 29, and the page name
            // "sms_login" is sent with it.
            if (LoginPreferences.getLastLoginWayCode() == 29)
            {
                PassportStatistics.sendClickPingback("ol_rego_wx", getPageName());
            }
            else
            {
                PassportStatistics.sendClickPingback("ol_go_wx", getPageName());
            }
            // With no network a toast is shown and the page stays. Otherwise the login way is set
            // before the auth page launches, and the activity finishes right away.
            if (PassportUtils.getNetworkInfo(activity) == null)
            {
                PassportManager.getToastHelper()
                        .showToastRes(activity, R.string.psdk_toast_account_vip_net_failure);
            }
            else
            {
                //微信授权登陆
                LoginManager.getInstance()
                        .setLoginWay(LoginManager.LoginWay.of(1));
                snsPresenter.launchAuthPage(activity);
                activity.finish();
            }
        }
        else if (R.id.rl_qq == id)
        {//qq
            if (LoginPreferences.getLastLoginWayCode() == 4)
            {
                PassportStatistics.sendClickPingback("ol_rego_qq", getPageName());
            }
            else
            {
                PassportStatistics.sendClickPingback("ol_go_qq", getPageName());
            }

            // There is no network check on this path, and the activity stays open.
            snsPresenter.startAuth(activity);
        }
        else if (R.id.rl_two == id)
        {//更多登陆方式
            PassportStatistics.sendClickPingback("ol_go_more", getPageName());
            // Account page 24 is opened without change-uid info and 30 with it; both paths then
            // finish this activity.
            if (LoginManager.getInstance()
                    .getChangeUidInfo() == null)
            {
                LoginHelper.startPhoneAccount(activity, 24, false, -1);
            }
            else
            {
                LoginHelper.startPhoneAccount(activity, 30, false, -1);
            }
            activity.finish();
        }
        else if (R.id.rl_mobile_login == id)
        {
            // For the local-number entry, login source 2 and a pingback are sent before handing
            // over through snsPresenter.stopAuth; the activity is not finished here.
            LoginManager.getInstance()
                    .setLoginSource(2);
            PassportStatistics.sendClickPingback("insert_qkln_btn", "insert_qkln");
            snsPresenter.stopAuth(activity);
        }
    }

    /**
     * Builds the entries at once when local-number login is unavailable or a number is already
     * prefetched. Otherwise the 2-second timer starts before the request, so a slow module still
     * produces entries. For example, a reply at 1.2 s sets isPrefetchReturned and builds them, and
     * the timer returns early at 2 s. A reply at 3 s finds isPrefetchTimeout already set by the
     * timer and only sends the quick_getphoneex event.
     */
    private void prefetchPhone()
    {
        if (PassportManager.getModule().getLoginConfig().isMobileLoginAvailable(activity))
        {
            if (LoginManager.getInstance().isPrefetchSuccess())
            {
                initLoginOptions();
            }
            else
            {
                // Kept final for the callbacks, which log the elapsed milliseconds.
                final long startTime = System.currentTimeMillis();
                startPrefetchTimer();
                Communication passportModule = ModuleManager.getInstance().getPassportModule();
                // The request goes to the passport module as a PassportExBean of action 311, with
                // this activity as context.
                PassportExBean mPassportExBean = PassportExBean.obtain(311);
                mPassportExBean.context = activity;

                passportModule.sendMessage(mPassportExBean, new CommunicationCallback<Object>()
                {
                    @Override
                    public void onSuccess(Object o)
                    {
                        // Set before the timeout check, so a timer that fires later sees the reply
                        // and does nothing.
                        isPrefetchReturned = true;
                        if (!isPrefetchTimeout)
                        {
                            PassportLog.log("LiteSmsLoginUI",
                                    "prefetch phone success time is %d", System.currentTimeMillis() - startTime);

                            initLoginOptions();
                        }
                        else
                        {
                            PassportStatistics.sendEventPingback("quick_getphoneex");
                        }
                    }

                    @Override
                    public void onFail(Object o)
                    {
                        // Failure is handled like success: the entries are still built, and the
                        // local-number entry then depends on isPrefetchSuccess.
                        isPrefetchReturned = true;
                        if (!isPrefetchTimeout)
                        {
                            PassportLog.log("LiteSmsLoginUI",
                                    "prefetch phone fail time is %d", System.currentTimeMillis() - startTime);

                            initLoginOptions();
                        }
                        else
                        {
                            PassportStatistics.sendEventPingback("quick_getphoneex");
                        }
                    }
                });
            }
        }
        else
        {
            initLoginOptions();
        }
    }

    /**
     * 预取超时计时
     */
    private void startPrefetchTimer()
    {
        // Only the finish listener is set; as the comment below states, it fires after 2 s.
        CodeCountDownTimer countDownTimer = new CodeCountDownTimer(2000, 1000);
        countDownTimer.setListener(new CodeCountDownTimer.OnCountdownFinishListener()
        {
            @Override
            public void onCountdownFinished()
            {
                // A prefetch reply has already built the entries.
                if (isPrefetchReturned)
                {
                    return;
                }
                // 2s 超时，超时未返回结果显示其他登录方式
                PassportLog.log("LiteSmsLoginUI", "prefetch phone is over 2s");
                isPrefetchTimeout = true;
                initLoginOptions();
            }
        });
        countDownTimer.start();
    }

    @Override
    protected void initAreaCode()
    {
        // Prefills from the current user when it has an area code: the phone number goes into the
        // edit field with the cursor at its end, and the region is shown with a plus sign, so area
        // code 86 shows "+86". Without an area code, the parent's default applies.
        UserInfo info = PassportManager.getCurrentUser();
        String areaCode1 = info.getAreaCode();
        if (!TextUtils.isEmpty(areaCode1))
        {
            phoneNumber = info.getUserPhone();
            areaCode = areaCode1;
            phoneEdit.setText(phoneNumber);
            phoneEdit.setSelection(phoneEdit.length());
            regionText.setText("+" + areaCode);
        }
        else
        {
            super.initAreaCode();
        }
    }

    @Override
    protected int getExtraHeight()
    {
        return 4;
    }

    @Override
    public void onComplete()
    {
        super.onComplete();
    }

    @Override
    public void onSuccess()
    {
        super.onSuccess();
    }

    @Override
    public void onErrorCode(int loginWay)
    {
        // The failure toast names the login way through LoginHelper.getSnsTitleRes.
        PassportManager.getToastHelper()
                .showToast(activity,
                        activity.getString(R.string.psdk_sns_login_fail, activity
                                .getString(LoginHelper.getSnsTitleRes(loginWay))));
    }

    @Override
    public void onFailure(int loginWay)
    {
        PassportStatistics.sendPingback("3rdlgnok_wb_embed");
        // Stores loginWay as the last login type and, as a string, through
        // LoginPreferences.setLastLoginWay, then toasts the psdk_sns_login_success text with its
        // title and finishes.
        PassportAccountInfo.saveLastLoginType(loginWay);
        LoginPreferences.setLastLoginWay(String.valueOf(loginWay));
        PassportManager.getToastHelper()
                .showToast(activity,
                        activity.getString(R.string.psdk_sns_login_success, activity
                                .getString(LoginHelper.getSnsTitleRes(loginWay))));
        activity.finish();
    }

    @Override
    public void onStartDeviceVerify()
    {
        hideKeyboard(submitText);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSetPrimaryDevice", false);
        // Opens account page 9 and finishes.
        LoginHelper.startPhoneAccount(activity, 9, false, -1);
        activity.finish();
    }

    @Override
    public void onStartH5Verify()
    {
        hideKeyboard(submitText);
        LoginHelper.startPhoneAccount(activity, 29, false, -1);
        activity.finish();
    }

    @Override
    public void onErrorMessage(String msg)
    {
        hideKeyboard(submitText);
        // Cancel does nothing; OK sets the rpage, opens account page 11 and finishes.
        AccountDialogs.createTwoButtonDialog(activity, msg, activity.getString(R.string.psdk_btn_cancel),
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {

                    }
                },
                activity.getString(R.string.psdk_btn_OK), new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        LoginManager.getInstance()
                                .setRpage("accguard_unprodevlogin_QR");
                        LoginHelper.startPhoneAccount(activity, 11, false, -1);
                        activity.finish();
                    }
                });
    }

    @Override
    public void onFinish()
    {
        hideKeyboard(submitText);
        // Both flags are set before LiteAccountActivity.start(activity, 16), so they are in place
        // when that page starts.
        LoginManager.getInstance()
                .setThirdpartyVerify(true);
        LoginManager.getInstance()
                .setPhoneVerify(false);

        LiteAccountActivity.start(activity, 16);
        activity.finish();
    }

    @Override
    public void onErrorDetail(String title, String msg)
    {
        // Shows msg in a dialog with no dismiss listener.
        hideKeyboard(submitText);
        AccountDialogs.showDismissDialog(activity, msg, null);
    }

    //页面pageRseat
    @Override
    protected String getPageName()
    {
        // The rseat for every click pingback in onClick except the local-number one, which sends
        // its own.
        return "sms_login";
    }

    @Override
    protected Fragment getFragment()
    {
        return this;
    }
}
