/*
 * Shows the alternative login ways as a swipeable grid of up to four per page, with a dot
 * indicator, and carries out whichever way the user taps. The constructor inflates the layout,
 * reads the current page name and host activity, then builds the way list, splits it into pages
 * and wires the pager. Taps either open another login page or start a third-party auth flow. The
 * auth and account-check callbacks then route through a multi-account check, phone binding or
 * device verification. The fromInterflow flag decides, in every navigation step, whether to go
 * through InterflowActivity.jumpToPhoneAccount or the A_BaseUIPageActivity page calls.
 */
package org.velreren.android.video.ui.account.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.bean.QqSupport;
import com.iqiyi.passportsdk.multiaccount.AccountCheck;
import com.iqiyi.passportsdk.multiaccount.AccountCheckPresenter;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.interflow.InterflowHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.model.BindConfig;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyListeners;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.login2.ThirdPartyLoginHandler;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.MultiAccountDialog;
import org.velreren.android.video.ui.account.dialog.WeixinLoginHelper;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.android.video.ui.account.view.PTextView;

/**
 * Acts as click listener for every way item and as the callback target for both third-party auth
 * and the multi-account check, so all results come back to the same hostActivity and fromInterflow
 * state set at inflation.
 */
public class OtherWayView extends RelativeLayout implements View.OnClickListener, AccountCheck.Callback, ThirdPartyListeners.AuthCallback {

    private ViewPager viewPager;
    private PTextView otherWayText;
    private LinearLayout pointContainer;
    /**
     * Maps a page index to the items shown on that page, at most four each; rebuilt from scratch
     * by every buildPages call.
     */
    private SparseArray<List<LoginWayItem>> pageGroups;
    /**
     * Indicator dots in page order; left empty when there is a single page, because the lone
     * placeholder dot is never added here.
     */
    private List<View> pointViews;
    private OtherWayPageAdapter pageAdapter;
    private OtherWayPageChangeListener pageChangeListener;

    /**
     * Current page name read once from LoginManager at inflation; it hides ways that would lead
     * back to this same page and picks the statistics rpage.
     */
    private String pageName;
    private AccountBaseActivity hostActivity;
    private Fragment hostFragment;
    private MultiAccountDialog multiAccountDialog;
    private AccountCheck.Presenter accountPresenter;

    /**
     * Set once startAuthIfAvailable has started auth, so rebuilding the pager never starts it
     * twice; loginFacebook also uses it to choose between the helper and the SNS login page.
     */
    private boolean authStarted;
    /**
     * Decides between the Huawei entry and the Xiaomi entry in the mainland list.
     */
    private boolean snsAvailable;
    private SuccessReceiver successReceiver;
    private EndReceiver endReceiver;
    private WeixinLoginHelper weixinHelper;
    private ThirdPartyLoginHandler thirdPartyHandler;

    private final String tag = "OtherWayView";
    /**
     * Starts at 1 and is only overwritten when the way list is non-empty, so an empty first build
     * still yields one empty page.
     */
    private int pageCount = 1;
    /**
     * True when the host is an InterflowActivity; every navigation branch casts hostActivity to
     * the matching type based on this flag.
     */
    private boolean fromInterflow = false;

    /**
     * wayId to drop from the mainland way list; -1 means no way is excluded.
     */
    private int excludedWayId = -1;

    public OtherWayView(Context context) {
        super(context);
        initialize(context);
    }

    public OtherWayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Order matters: inflateViews sets pageName, hostActivity and weixinHelper, which buildPages
     * and the add-way methods read.
     */
    private void initialize(Context context) {
        inflateViews(context);
        setupPager(context);
    }

    /**
     * Also rerun by setExcludedWay, which replaces the adapter and redraws the dots for the new
     * page count.
     */
    private void setupPager(Context context) {
        buildPages();
        pageAdapter = new OtherWayPageAdapter(context, pageGroups, this);
        viewPager.setAdapter(pageAdapter);

        // Must follow buildPages, since the number of dots comes from the pageCount it computes.
        setupPointIndicator(context);
        pageChangeListener = new OtherWayPageChangeListener(pointViews);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void inflateViews(Context context) {
        View.inflate(context, R.layout.psdk_other_login_way, this);
        // Read before the way list is built; a page name that does not match any known name hides
        // nothing and maps to the generic rpage.
        pageName = LoginManager.getInstance().getCurrentPageName();

        viewPager = (ViewPager) findViewById(R.id.vp_content);
        otherWayText = (PTextView) findViewById(R.id.ptv_other_way);

        /**
         * 如果是从interflow过来的页面，要执行该逻辑
         */
        if (context instanceof InterflowActivity) {
            // The host must be either an InterflowActivity or an A_BaseUIPageActivity; any other
            // context fails these casts.
            hostActivity = (InterflowActivity) context;
            fromInterflow = true;
        } else {
            hostActivity = (A_BaseUIPageActivity) context;
            fromInterflow = false;
        }

        // Created here, before any way is added, because addInterflowWays and startAuthIfAvailable
        // call into it while the list is built.
        weixinHelper = new WeixinLoginHelper(this);
    }

    private void buildPages() {
        if (otherWayText != null && "PhoneRegisterUI".equals(pageName)) {
            otherWayText.setText(R.string.psdk_phone_my_account_register_other);
        }

        List<LoginWayItem> wayList = new ArrayList<>();

        // Mainland clients outside overseas mode get the interflow list, which supports exclusion;
        // all others get the normal list, which includes Facebook.
        if (PassportManager.getClient().isMainland() && !PassportManager.getClient().isOverseasMode()) {
            addInterflowWays(wayList);
        } else {
            addNormalWays(wayList);
        }

        // pageCount is the size divided by four, rounded up: 8 ways give 2 pages, 9 ways give 2 +
        // 1 = 3 pages.
        if (wayList.size() > 0) {
            if (wayList.size() % 4 == 0) {
                pageCount = wayList.size() / 4;
            } else {
                pageCount = wayList.size() / 4 + 1;
            }
        }

        int count = 0;
        List<LoginWayItem> subList;
        pageGroups = new SparseArray<>();
        for (int i = 0; i < pageCount; i++) {
            // When fewer than four items remain, this page takes everything from count to the end;
            // the last item is appended separately because subList's end index is exclusive. With
            // 6 ways: page 0 holds indices 0-3, page 1 holds 4 and 5. With an empty list,
            // pageCount stays 1 and that single page is left empty.
            if (wayList.isEmpty()) {
                subList = new ArrayList<>();
            } else if (count + 4 >= wayList.size()) {
                subList = new ArrayList<>(wayList.subList(count, wayList.size() - 1));
                subList.add(wayList.get(wayList.size() - 1));
            } else {
                subList = new ArrayList<>(wayList.subList(count, count + 4));
            }
            pageGroups.put(i, subList);
            count += 4;
        }
    }

    /**
     * Appends ways in the order they appear on screen; each block adds one item only when its
     * platform is enabled and supported and the way would not lead back to the current page.
     */
    private void addInterflowWays(List<LoginWayItem> _list) {
        // 互通登录
        if (InterflowHelper.isInterflowAvailable(hostActivity) && !"InterflowActivity".equals(pageName)) {
            _list.add(new LoginWayItem(14, R.string.psdk_sms_iqiyi,
                    R.drawable.psdk_share_login_iqiyi));
        }

        // 一键登录
        boolean canShowOnceLogin = PassportManager.getClient().getSnsConfig().isOnceLoginEnabled();
        boolean canUseOnceLogin = PassportManager.getClient().getSnsConfig().isOnceLoginAvailable(hostActivity);
        boolean isPhoneRecord = LoginManager.getInstance().hasOnceLoginPhone();
        // One-key login needs all three: enabled in config, available on this device, and a phone
        // number already on record.
        if (canShowOnceLogin && canUseOnceLogin && isPhoneRecord) {
            _list.add(new LoginWayItem(15, R.string.psdk_once_login,
                    R.drawable.psdk_once_login));
        }

        // 短信登录
        if (!"LoginBySMSUI".equals(pageName) && !"PhoneRegisterUI".equals(pageName) &&
                !"LoginByResmsUI".equals(pageName)) {
            _list.add(new LoginWayItem(11, R.string.psdk_title_my_account_sms_login,
                    R.drawable.psdk_share_sms));
        }

        // 微信登录
        if (PassportManager.getClient().getSnsConfig().isWeixinEnabled()) {
            _list.add(new LoginWayItem(0, R.string.psdk_sns_title_weixin,
                    R.drawable.psdk_share_login_wx));
        }

        // QQ登录
        if (PassportManager.getClient().getSnsConfig().isQqEnabled()) {
            // QQ is shown when the support check matching the configured login mode passes: the
            // SDK check for SDK login, the web check otherwise.
            if (PassportManager.getClient().getSnsConfig().isQqSdkLogin(hostActivity)) {
                if (QqSupport.isSdkSupported()) {
                    _list.add(new LoginWayItem(1, R.string.psdk_sns_title_qq,
                            R.drawable.psdk_share_login_qq));
                }
            } else {
                if (QqSupport.isWebSupported()) {
                    _list.add(new LoginWayItem(1, R.string.psdk_sns_title_qq,
                            R.drawable.psdk_share_login_qq));
                }
            }
        }

        // 二维码登录
        if (PassportManager.getClient().getSnsConfig().isQrLoginEnabled() && !"PhoneRegisterUI".equals(pageName) && !"LoginByQRCodeUI".equals(pageName)) {
            _list.add(new LoginWayItem(12, R.string.psdk_title_my_account_scan_login,
                    R.drawable.psdk_share_qr));
        }

        // 手机号+密码登录
        if (!"LoginByPhoneUI".equals(pageName) && !"PhoneRegisterUI".equals(pageName) &&
                !"LoginByRepwdUI".equals(pageName)) {
            _list.add(new LoginWayItem(13, R.string.psdk_title_my_account_pwd_login,
                    R.drawable.psdk_share_pwd));
        }

        // 新浪微博登录
        if (PassportManager.getClient().getSnsConfig().isWeiboEnabled()) {
            _list.add(new LoginWayItem(3, R.string.psdk_sns_title_weibo,
                    R.drawable.psdk_share_login_sina));
        }

        // 百度登录
        if (PassportManager.getClient().getSnsConfig().isBaiduEnabled()) {
            _list.add(new LoginWayItem(5, R.string.psdk_sns_title_baidu,
                    R.drawable.psdk_share_baidu));
        }

        // 华为登录
        snsAvailable = LoginHelper.isSnsAvailable(getContext());
        // Huawei and Xiaomi are mutually exclusive here: when SNS is available, only the Huawei
        // entry is added and the helper is attached to the host; otherwise Xiaomi is added if both
        // config and device support allow it.
        if (snsAvailable) {
            weixinHelper.attachActivity(hostActivity);
            _list.add(new LoginWayItem(9, R.string.psdk_sns_title_huawei,
                    R.drawable.psdk_share_huawei));
        } else {
            // 小米登录
            if (PassportManager.getClient().getSnsConfig().isXiaomiEnabled() && PassportUtils.isXiaomiSupported()) {
                _list.add(new LoginWayItem(4, R.string.psdk_sns_title_xiaomi,
                        R.drawable.psdk_share_xiaomi));
            }
        }

        // 邮箱登录
        if (PassportManager.getClient().getSnsConfig().isMailLoginEnabled() && !"LoginByMailUI".equals(pageName) &&
                !("LoginByRepwdUI".equals(pageName) && "LoginByMailUI".equals(LoginPreferences.getLastLoginWay())) &&
                !"PhoneRegisterUI".equals(pageName)) {
            _list.add(new LoginWayItem(10, R.string.psdk_title_my_account_email_login,
                    R.drawable.psdk_share_email));
        }

        // 如果配置了要排除的登录方式，就将其移除
        if (excludedWayId != -1) {
            List<LoginWayItem> removeList = new ArrayList<>();
            for (LoginWayItem item : _list) {
                if (excludedWayId == item.wayId) {
                    removeList.add(item);
                }
            }
            _list.removeAll(removeList);
        }
    }

    /**
     * Non-mainland list: Facebook comes first and there is no exclusion step, so setExcludedWay
     * changes nothing on this branch.
     */
    private void addNormalWays(List<LoginWayItem> _list) {
        // 初始化Facebook登录
        startAuthIfAvailable(hostActivity);
        if (!"InterflowActivity".equals(pageName)) {
            _list.add(new LoginWayItem(7,
                    R.string.psdk_sns_title_facebook,
                    R.drawable.psdk_share_facebook));
        }

        // 短信登录
        if (!"LoginBySMSUI".equals(pageName) && !"PhoneRegisterUI".equals(pageName)
                && !"LoginByResmsUI".equals(pageName)) {
            _list.add(new LoginWayItem(11,
                    R.string.psdk_title_my_account_sms_login,
                    R.drawable.psdk_share_sms));
        }

        // 微信登录
        if (PassportManager.getClient().getSnsConfig().isWeixinEnabled()) {
            _list.add(new LoginWayItem(0,
                    R.string.psdk_sns_title_weixin,
                    R.drawable.psdk_share_login_wx));
        }

        // QQ登录
        if (PassportManager.getClient().getSnsConfig().isQqEnabled()) {
            if (PassportManager.getClient().getSnsConfig().isQqSdkLogin(hostActivity)) {
                if (QqSupport.isSdkSupported()) {
                    _list.add(new LoginWayItem(1,
                            R.string.psdk_sns_title_qq,
                            R.drawable.psdk_share_login_qq));
                }
            } else {
                if (QqSupport.isWebSupported()) {
                    _list.add(new LoginWayItem(1,
                            R.string.psdk_sns_title_qq,
                            R.drawable.psdk_share_login_qq));
                }
            }
        }

        // 二维码登录
        if (PassportManager.getClient().getSnsConfig().isQrLoginEnabled() && !"PhoneRegisterUI".equals(pageName) &&
                !"LoginByQRCodeUI".equals(pageName)) {
            _list.add(new LoginWayItem(12,
                    R.string.psdk_title_my_account_scan_login,
                    R.drawable.psdk_share_qr));
        }

        // 手机号+密码登录
        if (!"LoginByPhoneUI".equals(pageName) && !"PhoneRegisterUI".equals(pageName)
                && !"LoginByRepwdUI".equals(pageName)) {
            _list.add(new LoginWayItem(13,
                    R.string.psdk_title_my_account_pwd_login,
                    R.drawable.psdk_share_pwd));
        }

        // 邮箱登录
        if (PassportManager.getClient().getSnsConfig().isMailLoginEnabled() && !"LoginByMailUI".equals(pageName)
                && !("LoginByRepwdUI".equals(pageName) && "LoginByMailUI".equals(LoginPreferences.getLastLoginWay()))
                && !"PhoneRegisterUI".equals(pageName)) {
            _list.add(new LoginWayItem(10,
                    R.string.psdk_title_my_account_email_login,
                    R.drawable.psdk_share_email));
        }
    }

    /**
     * Clears old dots first so a rebuild from setExcludedWay does not stack a second row.
     */
    private void setupPointIndicator(Context context) {
        pointContainer = (LinearLayout) findViewById(R.id.ll_point);
        pointContainer.removeAllViews();
        pointViews = new ArrayList<>(pageCount);

        // One page gets a single invisible 14 by 14 placeholder that keeps the row's height but is
        // not tracked in pointViews.
        if (pageCount == 1) {
            View point = new View(context);
            int pointSize = 14;
            LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(pointSize, pointSize);
            point.setLayoutParams(pointParams);
            point.setVisibility(INVISIBLE);
            pointContainer.addView(point);
        } else {
            // For 3 pages this adds dots with alpha 1, 0.3 and 0.3; every dot after the first also
            // gets a 16-pixel left margin.
            for (int i = 0; i < pageCount; i++) {
                View point = new View(context);
                int pointSize = 14;
                LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(pointSize, pointSize);
                if (i != 0) {
                    int pointMargin = 16;
                    pointParams.leftMargin = pointMargin;
                    point.setAlpha(0.3f);
                }
                point.setLayoutParams(pointParams);
                point.setBackgroundResource(R.drawable.psdk_shape_other_login_way_point);
                pointContainer.addView(point);
                pointViews.add(point);
            }
        }
    }

    /**
     * Starts auth at most once per view: it needs authStarted false, the Facebook app installed
     * and Facebook enabled in config.
     */
    public void startAuthIfAvailable(Context context) {
        if (!authStarted && LoginHelper.isFacebookInstalled(context)
                && PassportManager.getClient().getSnsConfig().isFacebookEnabled(context)) {
            weixinHelper.startAuth();
            authStarted = true;
        }
    }

    /**
     * 返回当前页面的rpage标识
     */
    private String getRpage() {
        // Maps pageName to the statistics page id sent with most clicks; any unlisted name maps to
        // "other_loginpanel".
        String rpage;

        if ("LoginByPhoneUI".equals(pageName)) {
            rpage = "account_login";
        } else if ("LoginByMailUI".equals(pageName)) {
            rpage = "mail_login";
        } else if ("LoginBySMSUI".equals(pageName)) {
            rpage = "sms_login";
        } else if ("PhoneRegisterUI".equals(pageName)) {
            rpage = "account_register";
        } else if ("LoginByResmsUI".equals(pageName)) {
            rpage = "re_sms_login";
        } else if ("LoginByQRCodeUI".equals(pageName)) {
            // The QR page reports "qr_login_ok" once LoginManager says the QR login was confirmed,
            // and "qr_login" before that.
            rpage = LoginManager.getInstance().isQrLoginConfirmed() ? "qr_login_ok" : "qr_login";
        } else if ("InterflowActivity".equals(pageName)) {
            rpage = "sso_login";
        } else {
            rpage = "other_loginpanel";
        }

        return rpage;
    }

    /**
     * The fragment is only used by loginFacebook, so it must be set before a Facebook tap when
     * auth has started.
     */
    public void setFragment(Fragment fragment) {
        this.hostFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int tag = -1;

        try {
            // A missing tag throws NullPointerException on unboxing and a non-Integer tag throws
            // ClassCastException; both leave tag at -1, which matches no case, so the tap is
            // ignored.
            tag = (int) v.getTag();
        } catch (Exception e) {
            // 没有有效的登录方式标签时不处理
        }

        switch (tag) {
            case 11: // 短信登录
                PassportStatistics.sendClick("psprt_go2sl", getRpage());
                loginSms(hostActivity);
                break;
            case 12: // 二维码登录
                PassportStatistics.sendClick("psprt_go2qr", getRpage());
                loginQrCode(hostActivity);
                break;
            case 13: // 手机号+密码登录
                PassportStatistics.sendClick("psprt_go2al", getRpage());
                loginPhonePwd(hostActivity);
                break;
            case 10: // 邮箱登录
                PassportStatistics.sendClick("psprt_go2mil", getRpage());
                loginMail(hostActivity);
                break;
            // One-key login marks its origin as 1 in LoginManager and reports under its own rpage
            // instead of getRpage.
            case 15: // 一键登录
                LoginManager.getInstance().setOnceLoginFrom(1);
                PassportStatistics.sendClick("psprt_qkln_btn", "psprt_qkln");
                quickLogin();
                break;
            case 14: // 互通登录
                PassportStatistics.sendClick("psprt_go2sso", getRpage());
                startInterflow();
                break;
            case 3: // 微博
                PassportStatistics.sendClick("ol_go_wb", getRpage());
                loginWeibo(hostActivity);
                break;
            case 0: // 微信
                PassportStatistics.sendClick("ol_go_wx", getRpage());
                loginWeixin(hostActivity);
                break;
            case 5: // 百度
                PassportStatistics.sendClick("ol_go_bd", getRpage());
                loginBaidu(hostActivity);
                break;
            case 4: // 小米
                PassportStatistics.sendClick("ol_go_xm", getRpage());
                loginXiaomi(hostActivity);
                break;
            case 1: // QQ
                PassportStatistics.sendClick("ol_go_qq", getRpage());
                loginQq(hostActivity);
                break;
            // Facebook sends its click statistics inside loginFacebook rather than here.
            case 7: // Facebook
                loginFacebook(hostActivity, hostFragment);
                break;
            case 9: // 华为
                PassportStatistics.sendClick("ol_go_hw", getRpage());
                loginHuawei();
                break;
            // Alipay and Google have no entries in either list, but a tagged view with these ids
            // still reaches the SNS login page.
            case 6: // 支付宝
            case 8: // Google
                loginByPlatform(hostActivity, tag);
                break;
        }
    }

    /**
     * 微博登录
     */
    public void loginWeibo(AccountBaseActivity activity) {
        // SDK login goes through the helper; otherwise the SNS login page is opened with the Weibo
        // configuration.
        if (PassportManager.getClient().getSnsConfig().isWeiboSdkLogin(activity)) {
            weixinHelper.startWeixinLogin(activity);
        } else {
            loginByPlatform(activity, 3);
        }
    }

    /**
     * QQ登录
     */
    public void loginQq(AccountBaseActivity activity) {
        // If QQ is neither in SDK mode nor able to log in through the web, the tap does nothing.
        if (PassportManager.getClient().getSnsConfig().isQqSdkLogin(activity)) {
            weixinHelper.startAuth(activity);
        } else {
            if (QqSupport.canWebLogin(activity)) {
                loginByPlatform(activity, 1);
            }
        }
    }

    /**
     * 百度登录
     */
    public void loginBaidu(Activity activity) {
        // Both branches open the Baidu login page; the non-interflow one uses showPage rather than
        // openPage.
        if (fromInterflow) {
            InterflowActivity interflow = (InterflowActivity) activity;
            interflow.jumpToPhoneAccount(6, null);
        } else {
            A_BaseUIPageActivity puid = (A_BaseUIPageActivity) activity;
            puid.showPage(PhoneAccountActivity.PageType.BAIDU_LOGIN.ordinal());
        }
    }

    private void loginXiaomi(AccountBaseActivity activity) {
        // A new handler is created on each tap and kept in the field so release can clear its
        // pending messages.
        thirdPartyHandler = new ThirdPartyLoginHandler(activity);
        thirdPartyHandler.requestAuthorization(activity);
    }

    private void loginMail(Activity activity) {
        if (fromInterflow) {
            InterflowActivity interflow = (InterflowActivity) activity;
            interflow.jumpToPhoneAccount(23, null);
        } else {
            A_BaseUIPageActivity puid = (A_BaseUIPageActivity) activity;
            puid.openPage(PhoneAccountActivity.PageType.LOGIN_MAIL.ordinal(), null);
        }
    }

    private void loginSms(Activity activity) {
        if (fromInterflow) {
            InterflowActivity interflow = (InterflowActivity) activity;
            interflow.jumpToPhoneAccount(10, null);
        } else {
            A_BaseUIPageActivity puid = (A_BaseUIPageActivity) activity;
            puid.openPage(PhoneAccountActivity.PageType.LOGIN_SMS.ordinal(), null);
        }
    }

    private void loginQrCode(Activity activity) {
        // Records "qr_login" as the QR rpage before navigating; the device-protection dialog in
        // onErrorMessage records a different value on the same path.
        LoginManager.getInstance().setQrLoginRpage("qr_login");
        if (fromInterflow) {
            InterflowActivity interflow = (InterflowActivity) activity;
            interflow.jumpToPhoneAccount(11, null);
        } else {
            A_BaseUIPageActivity puid = (A_BaseUIPageActivity) activity;
            puid.openPage(PhoneAccountActivity.PageType.LOGIN_QR_CODE.ordinal(), null);
        }
    }

    public void loginPhonePwd(Activity activity) {
        if (fromInterflow) {
            InterflowActivity interflow = (InterflowActivity) activity;
            // Inside interflow the page code depends on whether a login user is saved: 24 when
            // none, 30 otherwise.
            if (null == LoginManager.getInstance().getSavedLoginUser()) {
                interflow.jumpToPhoneAccount(24, null);
            } else {
                interflow.jumpToPhoneAccount(30, null);
            }
        } else {
            A_BaseUIPageActivity puid = (A_BaseUIPageActivity) activity;
            // Coming from the re-SMS page opens the re-password page; any other page opens the
            // plain phone login page.
            if ("LoginByResmsUI".equals(pageName)) {
                puid.openPage(PhoneAccountActivity.PageType.LOGIN_REPWD.ordinal(), null);
            } else {
                puid.openPage(PhoneAccountActivity.PageType.LOGIN_PHONE.ordinal(), null);
            }
        }

    }

    private void startInterflow() {
        Intent interflow = new Intent(hostActivity, InterflowActivity.class);
        // Starts InterflowActivity first and then closes the current host through its two-argument
        // finish.
        hostActivity.startActivity(interflow);
        hostActivity.finish(0, 0);
    }

    public void loginFacebook(Activity activity, Fragment fragment) {
        PassportStatistics.sendClick("ol_go_fb", getRpage());
        // When auth has started, the fragment is handed to the helper; otherwise Facebook goes
        // through the SNS login page with login type 28.
        if (authStarted) {
            weixinHelper.bindFragment(fragment);
        } else {
            loginByPlatform(activity, 7);
        }
    }

    private void quickLogin() {
        weixinHelper.stopAuth(hostActivity);
    }

    private void loginHuawei() {
        weixinHelper.reset();
    }

    public void loginWeixin(Activity activity) {
        // Without an available network, only a toast is shown and nothing is started or
        // registered.
        if (PassportUtils.getAvailableNetwork(activity) == null) {
            PassportManager.getUiHelper().toast(activity, R.string.psdk_toast_account_vip_net_failure);
            return;
        }

        LoginManager.getInstance().setLoginSource(LoginManager.LoginSource.of(0));
        weixinHelper.launchAuthPage(activity);
        // Each receiver is created and registered only once, so repeated taps do not register
        // duplicates; finishLogin unregisters both.
        if (successReceiver == null) {
            successReceiver = new SuccessReceiver();
            LocalBroadcastManager.getInstance(PassportManager.getAppContext()).registerReceiver(successReceiver, new IntentFilter("IPassportAction.BroadCast.WX_LOGIN_SUCCESS"));
        }
        if (endReceiver == null) {
            endReceiver = new EndReceiver();
            LocalBroadcastManager.getInstance(PassportManager.getAppContext()).registerReceiver(endReceiver, new IntentFilter("IPassportAction.BroadCast.WX_LOGIN_END"));
        }
    }

    /**
     * 按第三方平台组装配置并跳转到SNS登录页
     */
    private void loginByPlatform(Activity activity, int type) {
        BindConfig config = new BindConfig();
        switch (type) {
            case 3: // 微博
                config.config_name = "weibo";
                config.bind_type = BindConfig.SnsPlatform.SINA.ordinal();
                config.login_type = 2;
                break;
            case 1: // QQ
                PassportStatistics.sendClick("ol_go_QQ", getRpage());
                config.config_name = "qq";
                config.bind_type = BindConfig.SnsPlatform.QZONE.ordinal();
                config.login_type = 4;
                break;
            case 6: // 支付宝
                PassportStatistics.sendClick("ol_go_zfb", getRpage());
                config.config_name = "zhifubao";
                config.login_type = 5;
                break;
            case 4: // 小米
                config.config_name = "xiaomi";
                config.login_type = 30;
                break;
            case 7: // Facebook
                config.config_name = "facebook";
                config.login_type = 28;
                break;
            case 8: // Google
                PassportStatistics.sendClick("ol_go_gg", getRpage());
                config.config_name = "google";
                config.login_type = 32;
                break;
        }
        if (fromInterflow) {
            InterflowActivity interflow = (InterflowActivity) activity;
            Bundle argument = new Bundle();
            // The interflow host receives the config serialized under "BUNDLEKEY" with page code
            // 25, while the page host takes the object directly.
            argument.putSerializable("BUNDLEKEY", config);
            interflow.jumpToPhoneAccount(25, argument);
        } else {
            A_BaseUIPageActivity puid = (A_BaseUIPageActivity) activity;
            puid.navigateToPage(PhoneAccountActivity.PageType.SNSLOGIN.ordinal(), config);
        }
    }

    /**
     * The host must forward its activity results here so the helper can finish auth flows that
     * return through onActivityResult.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        weixinHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void release() {
        // The handler exists only after a Xiaomi tap; clearing it drops any pending callbacks once
        // the view is released.
        if (thirdPartyHandler != null) {
            thirdPartyHandler.removeCallbacksAndMessages(null);
        }
        if (snsAvailable) {
        }
    }

    @Override
    public void onComplete() {
        hostActivity.showLoginLoadingBar(hostActivity.getString(R.string.psdk_loading_login));
    }

    @Override
    public void onSuccess() {
        hostActivity.dismissLoadingBar();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onErrorCode(int code) {
        // 28 is the value loginByPlatform gives Facebook as login_type and that onFailure reports
        // as Facebook, so a Facebook error also resets its SNS config before the toast.
        if (code == 28) {
            PassportManager.getClient().getSnsConfig().resetFacebook();
        }
        // The failure toast names the platform through the title resource that LoginHelper returns
        // for the code.
        PassportManager.getUiHelper().toast(hostActivity, hostActivity.getString(R.string.psdk_sns_login_fail,
                hostActivity.getString(LoginHelper.getSnsTitleRes(code))
        ));
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onFailure(int loginWay) {
        PassportAccountInfo.setLoginType(loginWay);
        LoginPreferences.setLastLoginWay(String.valueOf(loginWay));
        if (loginWay == 22) {
            // Only 22, 28 and 2 have dedicated statistics, matching the Huawei, Facebook and Weibo
            // suffixes; every way still sends the page rpage.
            PassportStatistics.sendShow("mba3rdlgnok_hw");
        } else if (loginWay == 28) {
            PassportStatistics.sendShow("mba3rdlgnok_fb");
        } else if (loginWay == 2) {
            PassportStatistics.sendShow("mba3rdlgnok_wb");
        }
        PassportStatistics.sendShow(getRpage());
        PassportManager.getUiHelper().toast(hostActivity, hostActivity.getString(R.string.psdk_sns_login_success,
                hostActivity.getString(LoginHelper.getSnsTitleRes(loginWay))));

        // Users whose bind-phone status is 1, or who cannot use quick login, go straight to the
        // multi-account check; the rest are sent to the bind-phone page first.
        if (PassportAccountInfo.getBindPhoneStatus() == 1 || !LoginHelper.canUseQuickLogin()) {
            checkMultiAccount();
        } else {
            if (fromInterflow) {
                InterflowActivity interflow = (InterflowActivity) hostActivity;
                interflow.jumpToPhoneAccount(3, null);
            } else {
                A_BaseUIPageActivity puid = (A_BaseUIPageActivity) hostActivity;
                puid.navigateToPage(PhoneAccountActivity.PageType.BIND_PHONE_NUMBER.ordinal(), true, null);
            }
        }
    }

    @Override
    public void onStartDeviceVerify() {
        LoginHelper.hideSoftKeyboard(hostActivity);
        Bundle bundle = new Bundle();
        // The device verification page is told this is not a primary-device setup.
        bundle.putBoolean("isSetPrimaryDevice", false);
        if (fromInterflow) {
            InterflowActivity interflow = (InterflowActivity) hostActivity;
            interflow.jumpToPhoneAccount(9, bundle);
        } else {
            A_BaseUIPageActivity puid = (A_BaseUIPageActivity) hostActivity;
            puid.navigateToPage(PhoneAccountActivity.PageType.VERIFY_DEVICE.ordinal(), bundle);
        }
    }

    @Override
    public void onStart() {
        LoginHelper.hideSoftKeyboard(hostActivity);

        if (fromInterflow) {
            InterflowActivity interflow = (InterflowActivity) hostActivity;
            interflow.jumpToPhoneAccount(29, null);
        } else {
            A_BaseUIPageActivity puid = (A_BaseUIPageActivity) hostActivity;
            puid.navigateToPage(PhoneAccountActivity.PageType.VERIFY_DEVICE_H5.ordinal(), null);
        }
    }

    @Override
    public void onErrorMessage(String result) {
        LoginHelper.hideSoftKeyboard(hostActivity);
        // The Cancel button only records a click; OK records a click, sets the QR rpage to
        // "accguard_unprodevlogin_QR" and opens QR login.
        AccountDialogs.createTwoButtonDialog(hostActivity, result,
                hostActivity.getString(R.string.psdk_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportStatistics.sendClick("accguard_unprodevlogin_cancel", "accguard_unprodevlogin");
                    }
                },
                hostActivity.getString(R.string.psdk_btn_OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportStatistics.sendClick("accguard_unprodevlogin_ok", "accguard_unprodevlogin");
                        LoginManager.getInstance().setQrLoginRpage("accguard_unprodevlogin_QR");
                        if (fromInterflow) {
                            InterflowActivity interflow = (InterflowActivity) hostActivity;
                            interflow.jumpToPhoneAccount(11, null);
                        } else {
                            A_BaseUIPageActivity puid = (A_BaseUIPageActivity) hostActivity;
                            puid.showPage(PhoneAccountActivity.PageType.LOGIN_QR_CODE.ordinal());
                        }
                    }
                });
        // The show event is sent right after the dialog is created, not when a button is pressed.
        PassportStatistics.sendShow("accguard_unprodevlogin");
    }

    @Override
    public void onFinish() {
        LoginHelper.hideSoftKeyboard(hostActivity);
        // Flags are set before navigating so the phone verification page sees a verify-phone flow
        // that is not a primary-device setup.
        LoginManager.getInstance().setVerifyPhoneFlag(true);
        LoginManager.getInstance().setPrimaryDeviceFlag(false);
        if (fromInterflow) {
            InterflowActivity interflow = (InterflowActivity) hostActivity;
            interflow.jumpToPhoneAccount(16, null);
        } else {
            A_BaseUIPageActivity puid = (A_BaseUIPageActivity) hostActivity;
            puid.showPage(PhoneAccountActivity.PageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
        }
    }

    @Override
    public void onErrorDetail(String errorCode, String message) {
        LoginHelper.hideSoftKeyboard(hostActivity);
        AccountDialogs.showDismissDialog(hostActivity, message, null);
    }

    /**
     * One grid entry: the wayId that clicks and exclusion match on, plus the text and icon
     * resources to draw. Fields are package-private so other classes in this package can read
     * them.
     */
    public class LoginWayItem {
        int wayId;
        int textRes;
        int iconRes;

        LoginWayItem(int wayId, int textRes, int iconRes) {
            this.wayId = wayId;
            this.textRes = textRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * Rebuilds the whole pager, so it can be called after construction to change the exclusion;
     * pass -1 to clear it. It only affects the mainland list.
     */
    public void setExcludedWay(int excludedWayId) {
        this.excludedWayId = excludedWayId;
        setupPager(getContext());
    }

    @Override
    public void onAccountCheckResult(MultiAccountResult result) {
        // Dismisses the loading bar that checkMultiAccount showed. A null result or a single
        // account ends the login at once.
        hostActivity.dismissLoadingBar();
        if (result != null && result.isMultiAccount) {
            multiAccountDialog = new MultiAccountDialog();
            // Cancelling the account chooser still completes the current login through
            // finishLogin.
            multiAccountDialog.setOnCanclClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishLogin();
                }
            });
            // The dialog gets the same presenter that produced the result, so picking an account
            // is reported back through onAccountLoginResult.
            multiAccountDialog.init(accountPresenter, result, hostActivity);
            multiAccountDialog.show(hostActivity.getSupportFragmentManager(), "multiAccount");
        } else {
            finishLogin();
        }
    }


    @Override
    public void onAccountLoginResult(String code, String msg, String token) {
        multiAccountDialog.dismiss();

        // Checked in order: a token logs in with the chosen account, code P00606 goes to phone
        // verification, a message shows an error dialog, and anything else is treated as a network
        // failure.
        if (token != null) {
            hostActivity.showLoginLoadingBar(hostActivity.getString(R.string.psdk_loading_wait));
            accountPresenter.login(token, new ActionCallback() {

                @Override
                public void onSuccess() {
                    hostActivity.dismissLoadingBar();
                    MultiAccountResult.AccountItem item = LoginManager.getInstance().getMultiAccountItem();
                    // Falls back to an empty account name when LoginManager holds no multi-account
                    // item.
                    String phoneNumer = item != null ? item.accountName : "";

                    String useInfo = String.format(hostActivity.getString(R.string.psdk_use_account_login),
                            phoneNumer);
                    PassportManager.getUiHelper().toast(hostActivity, useInfo);
                    // This path closes the host with a plain finish, without the 1000 result that
                    // finishLogin sets.
                    hostActivity.finish();
                }

                @Override
                public void onFailure(String code, String msg) {
                    hostActivity.dismissLoadingBar();
                    AccountDialogs.showErrorCodeDialog(hostActivity, null, null, getRpage());
                }

                @Override
                public void onNetworkError() {
                    hostActivity.dismissLoadingBar();
                    PassportStatistics.sendClick("psprt_timeout", getRpage());
                    PassportManager.getUiHelper().toast(hostActivity, R.string.psdk_tips_network_fail_and_try);
                }
            });
        } else if (code != null && "P00606".equals(code)) {
            // Sets the device retry count to 4 and passes the chosen account's phone number, or an
            // empty string if there is none, to the verification page.
            MdeviceManager.getInstance().setRetryCount(4);
            Bundle bundle = new Bundle();
            String phoneNumer = LoginManager.getInstance().getMultiAccountItem() != null ? LoginManager.getInstance().getMultiAccountItem().phoneNumber : "";
            bundle.putString("phoneNumber", phoneNumer);

            if (fromInterflow) {
                InterflowActivity interflow = (InterflowActivity) hostActivity;
                interflow.jumpToPhoneAccount(16, bundle);
            } else {
                A_BaseUIPageActivity puid = (A_BaseUIPageActivity) hostActivity;
                puid.navigateToPage(PhoneAccountActivity.PageType.VERIFICATION_PHONE_ENTRANCE.ordinal(), true, bundle);
            }
        } else if (msg != null) {
            AccountDialogs.showErrorCodeDialog(hostActivity, msg, code, getRpage());
        } else {
            PassportStatistics.sendClick("psprt_timeout", getRpage());
            PassportManager.getUiHelper().toast(hostActivity, R.string.psdk_tips_network_fail_and_try);
        }
    }

    /**
     * Mainland clients outside overseas mode run the asynchronous check, which reports back in
     * onAccountCheckResult; all others finish the login at once. The presenter is kept in a field
     * because the dialog and onAccountLoginResult use it later.
     */
    protected void checkMultiAccount() {
        if (PassportManager.getClient().isMainland() && !PassportManager.getClient().isOverseasMode()) {
            hostActivity.showLoginLoadingBar(hostActivity.getString(R.string.psdk_loading_wait));
            accountPresenter = new AccountCheckPresenter(this);
            accountPresenter.check();
        } else {
            finishLogin();
        }
    }

    /**
     * Receives the WeChat login end broadcast registered in loginWeixin and closes the flow.
     */
    private class EndReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finishLogin();
        }
    }

    /**
     * Receives the WeChat login success broadcast and continues with the same multi-account check
     * as the other platforms.
     */
    private class SuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkMultiAccount();
        }
    }

    /**
     * Unregisters both WeChat receivers so later broadcasts are ignored, then closes the host with
     * result code 1000.
     */
    private void finishLogin() {
        LocalBroadcastManager.getInstance(PassportManager.getAppContext()).unregisterReceiver(successReceiver);
        LocalBroadcastManager.getInstance(PassportManager.getAppContext()).unregisterReceiver(endReceiver);
        hostActivity.setResult(1000);
        hostActivity.finish();
    }
}
