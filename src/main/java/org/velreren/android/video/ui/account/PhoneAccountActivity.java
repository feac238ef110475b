/*
 * Hosts the account and login flow as one activity that swaps page classes inside a single
 * container, and each page is addressed by a PageType ordinal. onCreate may hand off to
 * InterflowActivity. Otherwise it builds the views and sends the launch intent through
 * onNewIntent. That method reads the action id, lets interflow, login-URI and reg_key data
 * override it, records tracking values in LoginManager and picks a page based on login state. A
 * logged-out default entry goes through selectLoginEntry, which may race a phone-number prefetch
 * against a timer before falling back to showDefaultLoginPage. Third-party login results return
 * through the AuthCallback methods, and the static login-success listeners carry interflow or web
 * callbacks past this activity's lifetime.
 */
package org.velreren.android.video.ui.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.interflow.InterflowHelper;
import com.iqiyi.passportsdk.interflow.core.InterflowCore;
import com.iqiyi.passportsdk.login.AuthorizationCall;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginSuccessListener;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.model.BindConfig;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.net.PassportParams;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyListeners;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.WeixinLoginHelper;
import org.velreren.android.video.ui.account.editinfo.PhoneEditPersonalInfoUI;
import org.velreren.android.video.ui.account.interflow.AuthorizationActivity;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.android.video.ui.account.login.LoginByMailUI;
import org.velreren.android.video.ui.account.login.LoginByPhoneUI;
import org.velreren.android.video.ui.account.login.LoginByQRCodeUI;
import org.velreren.android.video.ui.account.login.LoginByRepwdUI;
import org.velreren.android.video.ui.account.login.LoginByResmsUI;
import org.velreren.android.video.ui.account.login.LoginByResnsUI;
import org.velreren.android.video.ui.account.login.LoginBySMSUI;
import org.velreren.android.video.ui.account.login2.CodeCountDownTimer;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.mdevice.PhoneAccountProtectUI;
import org.velreren.android.video.ui.account.mdevice.PhoneNumberUI;
import org.velreren.android.video.ui.account.mdevice.PhonePrimaryDeviceUI;
import org.velreren.android.video.ui.account.mdevice.PhoneTrustDeviceUI;
import org.velreren.android.video.ui.account.mdevice.PhoneUnderLoginUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdApplyUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdEmailUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdEntranceUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdPhoneUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdSentUI;
import org.velreren.android.video.ui.account.register.BindPhoneH5UI;
import org.velreren.android.video.ui.account.register.PhoneBindPhoneNumberUI;
import org.velreren.android.video.ui.account.register.PhoneNumberChangeUI;
import org.velreren.android.video.ui.account.register.PhoneRegisterUI;
import org.velreren.android.video.ui.account.register.PhoneSettingPwdUI;
import org.velreren.android.video.ui.account.sns.BaiduLoginUI;
import org.velreren.android.video.ui.account.sns.PhoneSNSBind;
import org.velreren.android.video.ui.account.sns.PhoneSNSBindList;
import org.velreren.android.video.ui.account.sns.PhoneSNSLogin;
import org.velreren.android.video.ui.account.verification.VerificationPhoneEntranceUI;
import org.velreren.android.video.ui.account.verification.VerificationPhoneSetpwdUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyDeviceH5UI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyDeviceUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyQRCodeUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifySmsCodeUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyUpSMSUI;
import org.velreren.android.video.ui.account.view.PRelativeLayout;
import org.velreren.android.video.ui.account.view.ThemeUtil;
import org.velreren.video.module.icommunication.Communication;
import org.velreren.video.module.icommunication.CommunicationCallback;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.annotation.RouterMap;

/**
 * The router reaches this class through the path in the annotation. Third-party login reports back
 * through the AuthCallback methods further down, but only after onCreate has registered this
 * activity as the callback.
 */
@RouterMap("iqiyi://router/passport")
public class PhoneAccountActivity extends A_BaseUIPageActivity implements ThirdPartyListeners.AuthCallback {
    /**
     * These views are looked up in initViews, so they stay null until onCreate has called it.
     * setTitleText(0) hides the title bar, and so does the restore path for the personal-info
     * page.
     */
    private View titleLayout = null;
    private View backView = null;

    /**
     * onNewIntent recreates this helper for every routed intent. It is used to launch third-party
     * authorization and to show the prefetched-phone login.
     */
    WeixinLoginHelper dialogHelper;

    /**
     * This id selects the page to open and defaults to 1. Every intent re-reads it from the
     * "actionid" extra. Interflow or login-URI handling can then force it to 7, and parseRegKey
     * can replace it.
     */
    private int actionId = 1;
    /**
     * Login type from the intent, or -1 when absent. It is only used to name the failed login in
     * the toast.
     */
    private int loginType = -1;

    /**
     * When set, the default logged-out branch shows a failure toast and the default login page,
     * and skips the phone-number prefetch.
     */
    private boolean toastLoginFailed = false;

    /**
     * Page id restored from saved state, or -1 when nothing was saved. Only the logged-in branches
     * of onNewIntent read it.
     */
    private int currentPageId = -1;

    /**
     * The two prefetch flags decide whether the timer or the prefetch callback acts. Whichever
     * finishes first sets its flag, and the other sees it and does nothing. Both flags are reset
     * at the start of every prefetch.
     */
    private boolean prefetchTimedOut = false;

    private boolean prefetchDone = false;

    /**
     * Shown while the phone number is being prefetched. The timer or the failure callback hides
     * it.
     */
    private PRelativeLayout loadingLayout;

    private TextView topRightButton;
    private ImageView questionImage;

    private TextView titleView;

    /**
     * Set as soon as an intent whose data path is /login arrives, even if its cburl is not
     * accepted. finish() then checks whether this activity is the last one in its task.
     */
    private boolean isLoginUri;

    /**
     * Page container handed to the base class. It is hidden when a prefetched phone number is
     * shown.
     */
    ViewGroup contentContainer;

    @Override
    protected int getMode() {
        return 2;
    }

    /**
     * The ordinals of these constants serve as page ids for registration, navigation, titles and
     * saved state. Inserting or reordering a constant therefore changes the id of every constant
     * after it.
     */
    public enum PageType {
        /**
         * 登录首页
         */
        LOGIN_PHONE,
        /**
         * 短信登录
         */
        LOGIN_SMS,
        /**
         * 邮箱登录
         */
        LOGIN_MAIL,
        /**
         * 重新登录密码
         */
        LOGIN_REPWD,
        /**
         * 重新登录短信
         */
        LOGIN_RESMS,
        /**
         * 重新登录社交平台
         */
        LOGIN_RESNS,
        /**
         * 扫码登录
         */
        LOGIN_QR_CODE,
        /**
         * 扫码登录授权页面
         */
        VERIFY_QR_CODE,
        /**
         * 短信验证页面
         */
        VERIFY_SMS_CODE,
        /**
         * 上行短信
         */
        VERIFY_UP_SMS,
        /**
         * 新设备登录验证-短信
         */
        VERIFY_DEVICE,
        /**
         * 新设备登录验证－H5
         */
        VERIFY_DEVICE_H5,
        /**
         * 已登录账号管理
         */
        UNDERLOGIN,
        /**
         * 未绑定社交平台登录
         */
        SNSBIND,
        /**
         *社交平台登录并绑定手机
         */
        SNSLOGIN,
        /**
         * 绑定社交平台列表
         */
        SNSBINDLIST,
        /**
         * 注册账号
         */
        REGISTER,
        /**
         * 绑定手机号码
         */
        BIND_PHONE_NUMBER,
        /**
         * 绑定手机号码主设备确认
         */
        PRIMARYDEVICE,
        /**
         * 绑定手机号码非主设备确认
         */
        PHONENUMBER,
        /**
         * 个人信息编辑
         */
        EDIT_PERSONAL_INFO,
        /**
         * 设置重置密码
         */
        SETTING_PWD,
        /**
         * 社交平台百度登录
         */
        BAIDU_LOGIN,
        /**
         * 材料页面验证H5
         */
        BIND_PHONE_H5,
        /**
         * 修改手机号
         */
        CHANGE_PHONE,
        /**
         * 账号保护
         */
        ACCOUNT_PROTECT,
        /**
         * 修改密码入口
         */
        MODIFY_PWD_ENTRANCE,
        /**
         * 修改密码-手机方式
         */
        MODIFY_PWD_PHONE,
        /**
         * 修改密码-邮箱方式
         */
        MODIFY_PWD_EMAIL,
        /**
         * 修改密码发送页
         */
        MODIFY_PWD_SENT,
        /**
         * 设置密码申请页
         */
        MODIFY_PWD_APPLY,
        /**
         * 验证手机入口
         */
        VERIFICATION_PHONE_ENTRANCE,
        /**
         * 重置密码页
         */
        VERIFICATION_PHONE_SETPWD,
        /**
         * 开启信任设备
         */
        TRUST_DEVICE;

    }

    /** Public, as ThirdPartyListeners.AuthCallback has it. */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPageReady() {
        // Maps page ids to page classes in one pass, using the same ordinals that showPage and
        // navigateToPage receive.
        registerPageClasses();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside the main app, and unless the caller set skipInterflow, a logged-out launch for
        // action 1, 7, 17 or 30 is handed to InterflowActivity. This happens only when the stored
        // login flag is set and InterflowHelper allows it, and the activity then finishes before
        // any view is built. Example: action 17 with the flag stored and interflow available opens
        // InterflowActivity, while action 2 stays here.
        if (!InterflowHelper.isMainApp(this) && !PassportUtils.getBooleanExtra(getIntent(), "skipInterflow", false)) {
            if (!PassportManager.isLogin()) {
                actionId = PassportUtils.getIntExtra(getIntent(), "actionid", 1);
                if ((actionId == 1 || actionId == 7 || actionId == 17 || actionId == 30) && PassportManager.getClientHelper().getBoolean("IS_IQIYI_LOGIN", false, "com.iqiyi.passportsdk.SharedPreferences") && InterflowHelper.canInterflow(this)) {
                    InterflowActivity.start(this);
                    finish(0, 0);
                    return;
                }
            }
        }

        // onSaveInstanceState writes current_page_id. On a fresh launch it stays -1.
        if (savedInstanceState != null) {
            currentPageId = savedInstanceState.getInt("current_page_id", -1);
        }

        // Sets an opaque white window background. On API 24 and above the window also draws the
        // system bar backgrounds.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        if (Build.VERSION.SDK_INT >= 24) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        setContentView(R.layout.psdk_main_phone_user_root);

        // initViews must run before onNewIntent, because routing uses titleLayout, loadingLayout,
        // titleView and topRightButton.
        initViews();

        contentContainer = (ViewGroup) findViewById(R.id.mainContainer);
        // The container is set before onNewIntent, which opens the first page.
        setContainer(contentContainer);
        PassportManager.getClient().onAccountPageCreate();
        // The launch intent goes through the same routing as any later intent.
        onNewIntent(getIntent());

        // Registered only after the first routing. From then on, third-party results arrive
        // through the AuthCallback methods below.
        PassportManager.getClient().getThirdPartyLogin().setCallback(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each routed intent re-reads these three values, so nothing from an earlier intent
        // carries over.
        actionId = PassportUtils.getIntExtra(intent, "actionid", 1);
        loginType = PassportUtils.getIntExtra(intent, "loginType", -1);
        toastLoginFailed = PassportUtils.getBooleanExtra(intent, "toastLoginFailed", false);

        // Clears any login-success listener set earlier, except for actions 17 and 30, which keep
        // the one already in place. The interflow and login-URI branches below may install a new
        // one.
        if (actionId != 17
                && actionId != 30) {
            LoginManager.getInstance().setOnLoginSuccessListener(null);
        }

        // For an interflow request there are two outcomes. If already logged in, the listener
        // fires at once and the activity finishes. Otherwise action 7 is forced and the listener
        // waits for login. Action 7 matches no explicit logged-out branch, so it reaches the
        // default login flow.
        if (InterflowCore.getInstance().parseInterflowIntent(intent)) {
            InterflowLoginSuccessListener loginSuccessListener = new InterflowLoginSuccessListener();
            if (PassportManager.isLogin()) {
                loginSuccessListener.onLoginSuccess();
                finish(0, 0);
                return;
            }
            actionId = 7;
            LoginManager.getInstance().setOnLoginSuccessListener(loginSuccessListener);
        }

        Uri uri = intent.getData();
        // A /login URI whose cburl is on the own domain has two outcomes. A logged-in user is
        // asked to authorize it, with the result handled in onActivityResult under request code
        // 101. A logged-out user gets action 7, and cburl opens in a web view once login succeeds.
        // Any other cburl leaves the action id unchanged.
        if (uri != null && "/login".equals(uri.getPath())) {
            isLoginUri = true;
            String url = uri.getQueryParameter("cburl");
            if (PassportParams.isOwnDomainUrl(url)) {
                if (PassportManager.isLogin()) {
                    AuthorizationCall authCall = new AuthorizationCall();
                    authCall.type = 1;
                    authCall.data = url;
                    LoginManager.getInstance().setAuthorizationCall(authCall);
                    Intent authIntent = new Intent(this, AuthorizationActivity.class);
                    authIntent.putExtra("INTENT_LOGINCALL", authCall);
                    // Returns without routing. onActivityResult handles the result and finishes
                    // this activity.
                    startActivityForResult(authIntent, 101);
                    return;
                } else {
                    actionId = 7;
                    LoginManager.getInstance().setOnLoginSuccessListener(new WebViewLoginSuccessListener(url));
                }
            }
        }

        // Runs after the interflow and URI overrides, so a recognised reg_key wins over them.
        parseRegKey();

        // The final action id and the intent's tracking values are recorded in LoginManager before
        // any page opens. requestCode defaults to 0.
        LoginManager.getInstance().setActionId(actionId);
        LoginManager.getInstance().setRpage(PassportUtils.getStringExtra(intent, "rpage"));
        LoginManager.getInstance().setBlock(PassportUtils.getStringExtra(intent, "block"));
        LoginManager.getInstance().setRseat(PassportUtils.getStringExtra(intent, "rseat"));
        LoginManager.getInstance().setPlug(PassportUtils.getStringExtra(intent, "plug"));
        LoginManager.getInstance().setRequestCode(PassportUtils.getIntExtra(intent, "requestCode", 0));

        dialogHelper = new WeixinLoginHelper(this);

        // Logged-in users go to account-management pages. Example: action 1 is a login request
        // while already logged in, so it shows a toast and finishes. Action 14 opens
        // ACCOUNT_PROTECT with isNeedRefreshData set to true.
        if (PassportManager.isLogin()) {
            if (actionId == 1) {
                PassportManager.getClientHelper().showToast(this, getString(R.string.psdk_phone_my_account_has_login));
                finish();
            } else if (actionId == 2) {
                // The title bar is hidden before reopening personal info only when a saved page is
                // being restored.
                if (currentPageId != -1) {
                    titleLayout.setVisibility(View.GONE);
                }
                navigateToPage(PageType.EDIT_PERSONAL_INFO.ordinal(), Integer.valueOf(actionId));
            } else if (actionId == 8) {
                showPage(PageType.BIND_PHONE_H5.ordinal());
            } else if (actionId == 3) {
                showPage(PageType.BIND_PHONE_NUMBER.ordinal());
            } else if (actionId == 14) {
                Bundle data_protect = new Bundle();
                data_protect.putBoolean("isNeedRefreshData", true);
                navigateToPage(PageType.ACCOUNT_PROTECT.ordinal(), data_protect);
            } else if (actionId == 31) {
                Bundle data_VerifyDevice = new Bundle();
                data_VerifyDevice.putBoolean("isNeedRefreshData", true);
                navigateToPage(PageType.TRUST_DEVICE.ordinal(), data_VerifyDevice);
            } else if (actionId == 15) {
                // Action 15 stores a password-modification call created with 0 before the entrance
                // page is shown.
                MdeviceManager.getInstance().setModifyPwdCall(ModifyPwdCall.create(0));
                showPage(PageType.MODIFY_PWD_ENTRANCE.ordinal());
            } else if (actionId == 22) {
                LoginManager.getInstance().setModifyPwdApply(true);
                showPage(PageType.MODIFY_PWD_APPLY.ordinal());
            } else if (actionId == 18) {
                // Actions 18 and 19 both open CHANGE_PHONE and differ only in the
                // isMdeviceChangePhone flag: false for 18, true for 19.
                Bundle data_ChangePhone = new Bundle();
                data_ChangePhone.putBoolean("isMdeviceChangePhone", false);
                navigateToPage(PageType.CHANGE_PHONE.ordinal(), data_ChangePhone);
            } else if (actionId == 19) {
                Bundle data_AddPhone = new Bundle();
                data_AddPhone.putBoolean("isMdeviceChangePhone", true);
                navigateToPage(PageType.CHANGE_PHONE.ordinal(), data_AddPhone);
            } else if (actionId == 20) {
                // Action 20 passes the stored area code and phone number, with page_action_number
                // set to 4.
                Bundle data_Phone = new Bundle();
                data_Phone.putString("areaCode", PassportAccountInfo.getAreaCode());
                data_Phone.putString("phoneNumber", PassportAccountInfo.getPhoneNumber());
                data_Phone.putInt("page_action_number", 4);
                navigateToPage(PageType.PHONENUMBER.ordinal(), data_Phone);
            } else if (actionId == 16) {
                // Both verification flags are reset so the entrance page starts with the tips flag
                // false and the password flag false.
                LoginManager.getInstance().setVerifyTipsChanged(false);
                LoginManager.getInstance().setVerifyForPwd(false);
                showPage(PageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
            } else {
                // Any other action reopens the page saved before recreation, hiding the title if
                // that page is personal info. On a fresh start it falls back to UNDERLOGIN.
                if (currentPageId != -1) {
                    showPage(currentPageId);
                    if (currentPageId == PageType.EDIT_PERSONAL_INFO.ordinal()) {
                        titleLayout.setVisibility(View.GONE);
                    }
                } else {
                    showPage(PageType.UNDERLOGIN.ordinal());
                }
            }
        } else if (actionId == 16) {
            // Logged-out verification entry. The tips flag becomes true only when the caller set
            // the AccountBaseActivity extra.
            LoginManager.getInstance().setVerifyTipsChanged(false);
            LoginManager.getInstance().setVerifyForPwd(false);
            if (intent.getBooleanExtra("AccountBaseActivity", false)) {
                // 文案发生变化
                LoginManager.getInstance().setVerifyTipsChanged(true);
            }
            showPage(PageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
        } else if (actionId == 4) {
            // 一键登录
            LoginManager.getInstance().setLoginMode(3);
            // Action 4 sets login mode 3 and requests the one-tap entry. That entry prefetches the
            // phone number and falls back to SMS login.
            selectLoginEntry(true);
        } else if (actionId == 6) {
            showPage(PageType.BAIDU_LOGIN.ordinal());
        } else if (actionId == 23) {
            openPage(PageType.LOGIN_MAIL.ordinal(), null);
        } else if (actionId == 10) {
            PassportLog.d("AccountBaseActivity", "SMS_LOGIN");
            showPage(PageType.LOGIN_SMS.ordinal());
        } else if (actionId == 26) {
            // Action 26 reads the phone number, area code and page_action_upsms (default 4) from
            // getIntent(), the activity's current intent, rather than from the intent argument.
            Bundle data_Verify = new Bundle();
            data_Verify.putString("phoneNumber", PassportUtils.getStringExtra(getIntent(), "phoneNumber"));
            data_Verify.putString("areaCode", PassportUtils.getStringExtra(getIntent(), "areaCode"));
            int diffPage = PassportUtils.getIntExtra(getIntent(), "page_action_upsms", 4);
            data_Verify.putInt("page_action_upsms", diffPage);
            navigateToPage(PageType.VERIFY_UP_SMS.ordinal(), data_Verify);
        } else if (actionId == 11) {
            // Actions 11, 12 and 13 all open QR login and differ only in the rpage recorded for
            // statistics.
            LoginManager.getInstance().setQrLoginRpage("qr_login");
            showPage(PageType.LOGIN_QR_CODE.ordinal());
        } else if (actionId == 12) {
            LoginManager.getInstance().setQrLoginRpage("accguard_unprodevlogin_QR");
            showPage(PageType.LOGIN_QR_CODE.ordinal());
        } else if (actionId == 13) {
            LoginManager.getInstance().setQrLoginRpage("accguard_loggedout_QR");
            showPage(PageType.LOGIN_QR_CODE.ordinal());
        } else if (actionId == 24) {
            openPage(PageType.LOGIN_PHONE.ordinal(), null);
        } else if (actionId == 25) {
            // Action 25 opens SNSLOGIN only when TRANSFERDATA holds a BindConfig under BUNDLEKEY.
            // Otherwise no page is opened.
            Bundle dataRegister = intent.getBundleExtra("TRANSFERDATA");
            if (dataRegister != null) {
                Object data = dataRegister.getSerializable("BUNDLEKEY");
                if (data instanceof BindConfig) {
                    navigateToPage(PageType.SNSLOGIN.ordinal(), (BindConfig) data);
                }
            }
        } else if (actionId == 3) {
            // When logged out, action 3 opens the bind page through the three-argument
            // navigateToPage with true, whereas the logged-in branch uses showPage.
            navigateToPage(PageType.BIND_PHONE_NUMBER.ordinal(), true, null);
        } else if (actionId == 9) {
            Bundle dataRegister = intent.getBundleExtra("TRANSFERDATA");
            // TRANSFERDATA is passed on as it is and may be null when the extra is absent.
            navigateToPage(PageType.VERIFY_DEVICE.ordinal(), dataRegister);
        } else if (actionId == 29) {
            showPage(PageType.VERIFY_DEVICE_H5.ordinal());
        } else if (actionId == 27) {
            // Action 27 launches the authorization page and finishes this activity straight away.
            dialogHelper.launchAuthPage(this);
            finish();
        } else if (actionId == 28) {
            // Action 28 starts SDK authorization when the checker reports that SDK available.
            // Otherwise it falls back to an SNSLOGIN page, using a BindConfig filled in with
            // login_type 4 and the matching bind type.
            if (PassportManager.getClient().getSdkChecker().isQQSdkAvailable(this)) {
                dialogHelper.startAuth(this);
            } else {
                BindConfig bindConfig = new BindConfig();
                bindConfig.config_name = "qq";
                bindConfig.bind_type = BindConfig.SnsPlatform.QZONE.ordinal();
                bindConfig.login_type = 4;
                navigateToPage(PageType.SNSLOGIN.ordinal(), bindConfig);
            }
        } else {
            // Every other logged-out action lands here, including 1 and a forced 7. With
            // toastLoginFailed set, showLoginFailToast shows both the toast and the default page.
            // Otherwise, a skip-prefetch setting goes straight to the default page, and anything
            // else goes to selectLoginEntry(false).
            showLoginFailToast();
            if (!toastLoginFailed) {
                if (LoginManager.getInstance().isSkipPrefetch()) {
                    showDefaultLoginPage();
                } else {
                    selectLoginEntry(false);
                }
            }
        }
    }

    /**
     * Chooses the logged-out landing page from stored login history, in a fixed priority: last way
     * QR first, then saved third-party login info, then the stored account. Example: an account
     * containing "@" gives LOGIN_REPWD. A phone account with an area code whose last way was
     * "LoginBySMSUI" gives LOGIN_RESMS. A stored account with no "@" and no area code gives
     * LOGIN_PHONE.
     */
    private void showDefaultLoginPage() {
        if ("LoginByQRCodeUI".equals(LoginPreferences.getLastLoginWay())) {
            navigateToPage(PageType.LOGIN_QR_CODE.ordinal(), true, null);
        } else {
            if (LoginPreferences.hasSnsLoginInfo()) {
                // 已经绑定了第三方登录，并且保存了登录信息，显示重新登录社交平台界面
                showPage(PageType.LOGIN_RESNS.ordinal());
            } else {
                UserInfo userInfo = PassportManager.getUserInfo();
                // An empty account or disabled relogin leaves nothing to resume, so LoginHelper
                // chooses between the SMS and phone login pages.
                if (TextUtils.isEmpty(userInfo.getUserAccount()) || LoginPreferences.isReloginDisabled()) {
                    if (LoginHelper.isSmsLoginDefault()) {
                        showPage(PageType.LOGIN_SMS.ordinal());
                    } else {
                        showPage(PageType.LOGIN_PHONE.ordinal());
                    }
                } else if (userInfo.getUserAccount().contains("@")) {
                    // 显示重新登录密码界面 MAIl
                    showPage(PageType.LOGIN_REPWD.ordinal());
                } else if (!TextUtils.isEmpty(userInfo.getAreaCode())) {
                    // With an area code the account is treated as a phone account, and the last
                    // login way picks SMS relogin or password relogin.
                    if ("LoginBySMSUI".equals(LoginPreferences.getLastLoginWay())) {
                        showPage(PageType.LOGIN_RESMS.ordinal());
                    } else {
                        showPage(PageType.LOGIN_REPWD.ordinal());
                    }
                } else {
                    // 显示首页登录面板
                    showPage(PageType.LOGIN_PHONE.ordinal());
                }
            }
        }
    }

    /**
     * Does nothing when toastLoginFailed is false. Otherwise it shows a toast naming the type in
     * loginType, then shows the default page.
     */
    private void showLoginFailToast() {
        if (toastLoginFailed) {
            PassportManager.getClientHelper().showToast(this, getString(R.string.psdk_sns_login_fail, getString(LoginHelper.getLoginTypeName(loginType))));
            showDefaultLoginPage();
        }
    }

    /**
     * 选择登录入口
     * 一键登录，直接预获取手机号并显示登录框
     * 其他，跳转到各个登录入口页面
     *
     * @param auth 是否一键登录
     */
    public void selectLoginEntry(boolean auth) {
        // Sends the click statistic on every call, including the one-tap path from action 4.
        PassportStatistics.sendClick("psprt_thirdbtn");
        // 判断 sdk 可用性
        if (PassportManager.getClient().getSdkChecker().isMobileSdkAvailable(this)) {
            // With the mobile SDK available, one-tap entry prefetches the number and falls back to
            // SMS login if the prefetch fails.
            if (auth) {
                prefetchPhoneNumber(true);
            } else {
                // 需要进行快速登录的时候才勇预获取接口
                if (PassportUtils.isNotEmpty(LoginPreferences.getLastLoginWay()) && !LoginPreferences.needPrefetchPhone() && !LoginPreferences.isLastLoginByMobile()) {
                    // A known last login way that needs no prefetch and was not by mobile goes
                    // straight to the default page. Otherwise the number is prefetched, with the
                    // default page as the fallback. Example: with no stored last login way the
                    // prefetch always runs.
                    showDefaultLoginPage();
                } else {
                    prefetchPhoneNumber(false);
                }
            }
        } else {
            if (auth) {
                // Without the SDK, one-tap entry falls back to REGISTER and plain entry falls back
                // to the default page.
                showPage(PageType.REGISTER.ordinal());
            } else {
                showDefaultLoginPage();
            }
        }
    }

    /**
     * 预获取手机信息，2秒内获取手机号成功则显示登录框，否则显示登录入口首页
     *
     * @param smsFallback 预获取手机号失败后，是否走到短信登录界面
     */
    private void prefetchPhoneNumber(final boolean smsFallback) {
        // Resets both race flags, shows the loading layout and starts the timer before the request
        // is sent, so the timer counts from the moment of the request.
        prefetchTimedOut = false;
        prefetchDone = false;
        loadingLayout.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();
        startPrefetchTimer(smsFallback);
        // Sent as a message through the passport module with this activity as the context. The
        // result arrives in exactly one of the two callbacks below.
        Communication communication = ModuleManager.getInstance().getPassportModule();
        PassportExBean bean = PassportExBean.obtain(311);
        bean.context = this;
        communication.sendMessage(bean, new CommunicationCallback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                // Acts only if the timer has not yet finished, and setting prefetchDone stops the
                // timer's fallback. Example: an early success hides the container, title and
                // top-right button and shows the prefetched-phone login. A success that arrives
                // after the timer has finished is ignored, because the timer has already shown a
                // page.
                if (!prefetchTimedOut) {
                    prefetchDone = true;
                    PassportLog.d("AccountBaseActivity","prefetch phone success time is %d",
                            (System.currentTimeMillis() - startTime));
                    contentContainer.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    topRightButton.setVisibility(View.GONE);
                    showPrefetchedPhoneLogin();
                }
            }

            @Override
            public void onFail(Object obj) {
                // Uses the same guard as the success callback. A failure hides the loading layout,
                // then shows SMS login for one-tap entry or the default page otherwise.
                if (!prefetchTimedOut) {
                    prefetchDone = true;
                    PassportLog.d("AccountBaseActivity","prefetch phone fail time is %d",
                            (System.currentTimeMillis() - startTime));
                    loadingLayout.setVisibility(View.GONE);
                    if (smsFallback) {
                        showPage(PageType.LOGIN_SMS.ordinal());
                    } else {
                        showDefaultLoginPage();
                    }
                }
            }
        });
    }

    /**
     * 启动预获取计时器
     *
     * @param smsFallback 是否走短信登录兜底
     */
    private void startPrefetchTimer(final boolean smsFallback) {
        // Created with 2000 and 1000, and the log line calls this limit 2s. On finish it marks the
        // prefetch as timed out first, so any later callback is ignored. It shows the fallback
        // page only if no callback has acted yet.
        CodeCountDownTimer countDownTimer = new CodeCountDownTimer(2000, 1000);
        countDownTimer.setListener(new CodeCountDownTimer.OnCountdownFinishListener() {
            @Override
            public void onCountdownFinished() {
                prefetchTimedOut = true;
                if (!prefetchDone) {
                    PassportStatistics.sendClick("quick_getphoneex");
                    loadingLayout.setVisibility(View.GONE);
                    PassportLog.d("AccountBaseActivity","prefetch phone is over 2s");
                    if (smsFallback) {
                        // 一键登录兜底，直接走到短信登录
                        showPage(PageType.LOGIN_SMS.ordinal());
                    } else {
                        // 走到默认登录页
                        showDefaultLoginPage();
                    }
                }
            }
        });
        countDownTimer.start();
    }

    /**
     * 显示已预取手机号的快速登录框
     */
    private void showPrefetchedPhoneLogin() {
        // The prefetched-number login is passed to dialogHelper through stopAuth.
        dialogHelper.stopAuth(PhoneAccountActivity.this);
    }

    /**
     * 解析 reg_key 中的跳转参数
     */
    private void parseRegKey() {
        // reg_key is a JSON string read from getIntent(). Invalid JSON is logged and skipped,
        // leaving actionId unchanged. Only biz_params.biz_sub_id is read.
        String regKey = PassportUtils.getStringExtra(getIntent(), "reg_key");
        if (!TextUtils.isEmpty(regKey)) {
            JSONObject regKeyJson = null;
            try {
                regKeyJson = new JSONObject(regKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (regKeyJson != null) {
                JSONObject bizParams = regKeyJson.optJSONObject("biz_params");
                if (bizParams != null) {
                    String bizSubId = bizParams.optString("biz_sub_id");
                    if (!TextUtils.isEmpty(bizSubId)) {
                        // Each recognised biz_sub_id maps to an action id, and some mappings
                        // depend on device state. Example: "121" becomes 19 on a primary device
                        // and 20 otherwise. "126" becomes 22 when a password-modification
                        // application is needed, else 15. Unknown ids change nothing.
                        if ("101".equals(bizSubId)) {
                            actionId = 24;
                        } else if ("115".equals(bizSubId)) {
                            actionId = 3;
                        } else if ("121".equals(bizSubId)) {
                            if (LoginHelper.isPrimaryDevice()) {
                                actionId = 19;
                            } else {
                                actionId = 20;
                            }
                        } else if ("126".equals(bizSubId)) {
                            if (LoginHelper.needApplyModifyPwd()) {
                                actionId = 22;
                            } else {
                                actionId = 15;
                            }
                        } else if ("125".equals(bizSubId)) {
                            actionId = 16;
                        } else if ("408".equals(bizSubId)) {
                            actionId = 0;
                        } else if ("409".equals(bizSubId)) {
                            actionId = 2;
                        } else if ("132".equals(bizSubId)) {
                            /** 主设备确认 */
                            if (MdeviceManager.getInstance().getMdeviceInfo() == null) {
                                // Sub id "132" leaves actionId unchanged and opens the
                                // primary-device page directly. When no device info is cached, it
                                // fetches the info first.
                                fetchMdeviceInfo();
                            } else {
                                PhonePrimaryDeviceUI.openPrimaryDevicePage(this, MdeviceManager.getInstance().getMdeviceInfo());
                            }
                        } else if ("133".equals(bizSubId) || "145".equals(bizSubId)) {
                            /** 账号保护 */
                            actionId = 14;
                        } else if ("134".equals(bizSubId)) {
                            /** 新_验证新设备 */
                            actionId = 31;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the authorization started for a logged-in /login URI. On RESULT_OK with a
        // stored type-1 call, that call's url opens in a web view. On any result, the stored call
        // is cleared and the activity finishes.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                AuthorizationCall authCall = LoginManager.getInstance().getAuthorizationCall();
                if (authCall != null && authCall.type == 1) {
                    Bundle params = new Bundle();
                    params.putString("action", "webview");
                    params.putString("title", null);
                    params.putString("url", authCall.data);
                    PassportManager.getClient().startAction(params);
                }
            }
            LoginManager.getInstance().setAuthorizationCall((AuthorizationCall) null);
            finish(0, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the visible page id so onCreate can read it back under the same key.
        outState.putInt("current_page_id", getCurrentPageId());
    }

    private void initViews() {
        titleLayout = findViewById(R.id.phoneTitleLayout);
        backView = findViewById(R.id.phoneTopMyAccountBack);
        topRightButton = (TextView) findViewById(R.id.btn_top_right);
        questionImage = (ImageView) findViewById(R.id.img_question);
        titleView = (TextView) findViewById(R.id.phoneTitle);

        // Back hides the soft keyboard first, then hands control to handleBack.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginHelper.hideSoftKeyboard(PhoneAccountActivity.this);
                handleBack();
            }
        });

        loadingLayout = (PRelativeLayout) findViewById(R.id.pr_on_loading);
    }

    /**
     * The ordinals passed here are the same ids used by showPage, navigateToPage, onPageChanged
     * and the saved current_page_id.
     */
    private void registerPageClasses() {
        registerPage(PageType.LOGIN_PHONE.ordinal(), LoginByPhoneUI.class);
        registerPage(PageType.LOGIN_SMS.ordinal(), LoginBySMSUI.class);
        registerPage(PageType.LOGIN_MAIL.ordinal(), LoginByMailUI.class);
        registerPage(PageType.LOGIN_REPWD.ordinal(), LoginByRepwdUI.class);
        registerPage(PageType.LOGIN_RESMS.ordinal(), LoginByResmsUI.class);
        registerPage(PageType.LOGIN_RESNS.ordinal(), LoginByResnsUI.class);
        registerPage(PageType.LOGIN_QR_CODE.ordinal(), LoginByQRCodeUI.class);
        registerPage(PageType.VERIFY_QR_CODE.ordinal(), PhoneVerifyQRCodeUI.class);
        registerPage(PageType.UNDERLOGIN.ordinal(), PhoneUnderLoginUI.class);
        registerPage(PageType.SNSBIND.ordinal(), PhoneSNSBind.class);
        registerPage(PageType.SNSLOGIN.ordinal(), PhoneSNSLogin.class);
        registerPage(PageType.SNSBINDLIST.ordinal(), PhoneSNSBindList.class);
        registerPage(PageType.REGISTER.ordinal(), PhoneRegisterUI.class);
        registerPage(PageType.BIND_PHONE_NUMBER.ordinal(), PhoneBindPhoneNumberUI.class);
        registerPage(PageType.VERIFY_DEVICE.ordinal(), PhoneVerifyDeviceUI.class);
        registerPage(PageType.PRIMARYDEVICE.ordinal(), PhonePrimaryDeviceUI.class);
        registerPage(PageType.PHONENUMBER.ordinal(), PhoneNumberUI.class);
        registerPage(PageType.EDIT_PERSONAL_INFO.ordinal(), PhoneEditPersonalInfoUI.class);
        registerPage(PageType.VERIFY_SMS_CODE.ordinal(), PhoneVerifySmsCodeUI.class);
        registerPage(PageType.SETTING_PWD.ordinal(), PhoneSettingPwdUI.class);
        registerPage(PageType.BAIDU_LOGIN.ordinal(), BaiduLoginUI.class);
        registerPage(PageType.VERIFY_DEVICE_H5.ordinal(), PhoneVerifyDeviceH5UI.class);
        registerPage(PageType.BIND_PHONE_H5.ordinal(), BindPhoneH5UI.class);
        registerPage(PageType.VERIFY_UP_SMS.ordinal(), PhoneVerifyUpSMSUI.class);
        registerPage(PageType.CHANGE_PHONE.ordinal(), PhoneNumberChangeUI.class);
        registerPage(PageType.ACCOUNT_PROTECT.ordinal(), PhoneAccountProtectUI.class);
        registerPage(PageType.MODIFY_PWD_ENTRANCE.ordinal(), ModifyPwdEntranceUI.class);
        registerPage(PageType.MODIFY_PWD_APPLY.ordinal(), ModifyPwdApplyUI.class);
        registerPage(PageType.MODIFY_PWD_EMAIL.ordinal(), ModifyPwdEmailUI.class);
        registerPage(PageType.MODIFY_PWD_PHONE.ordinal(), ModifyPwdPhoneUI.class);
        registerPage(PageType.MODIFY_PWD_SENT.ordinal(), ModifyPwdSentUI.class);
        registerPage(PageType.VERIFICATION_PHONE_ENTRANCE.ordinal(), VerificationPhoneEntranceUI.class);
        registerPage(PageType.VERIFICATION_PHONE_SETPWD.ordinal(), VerificationPhoneSetpwdUI.class);
        registerPage(PageType.TRUST_DEVICE.ordinal(), PhoneTrustDeviceUI.class);
    }

    @Override
    public void onPageChanged(int pageId) {
        // On every page change the top-right button and question image are hidden and made
        // unclickable. The public getters below expose them to code that sets them up again.
        // Titles are set before the base class is notified.
        topRightButton.setVisibility(View.GONE);
        topRightButton.setClickable(false);
        questionImage.setVisibility(View.GONE);
        questionImage.setClickable(false);

        if (pageId == PageType.LOGIN_PHONE.ordinal()) {
            setTitleText(R.string.psdk_phonelogintitle);
        } else if (pageId == PageType.LOGIN_SMS.ordinal()) {
            setTitleText(R.string.psdk_phone_my_account_login_sms);
        } else if (pageId == PageType.LOGIN_RESMS.ordinal()) {
            setTitleText(R.string.psdk_phone_my_account_login_sms);
        } else if (pageId == PageType.LOGIN_MAIL.ordinal()) {
            setTitleText(R.string.psdk_title_my_account_email_login);
        } else if (pageId == PageType.LOGIN_REPWD.ordinal()) {
            setTitleText(R.string.psdk_title_my_account_relogin);
        } else if (pageId == PageType.LOGIN_RESNS.ordinal()) {
            setTitleText(R.string.psdk_title_my_account_relogin);
        } else if (pageId == PageType.LOGIN_QR_CODE.ordinal()) {
            setTitleText(R.string.psdk_title_my_account_scan_login);
        } else if (pageId == PageType.VERIFY_QR_CODE.ordinal()) {
            setTitleText(R.string.psdk_title_my_account_device_grant);
        } else if (pageId == PageType.UNDERLOGIN.ordinal()) {
            setTitleText(R.string.psdk_phone_my_setting_account_management);
        } else if (pageId == PageType.SNSBIND.ordinal()) {
            // A title id of 0 hides the whole title bar, which is what the third-party and H5
            // pages use.
            setTitleText(0);
        } else if (pageId == PageType.SNSLOGIN.ordinal()) {
            setTitleText(0);
        } else if (pageId == PageType.BAIDU_LOGIN.ordinal()) {
            setTitleText(0);
        } else if (pageId == PageType.VERIFY_DEVICE_H5.ordinal()) {
            setTitleText(0);
        } else if (pageId == PageType.BIND_PHONE_H5.ordinal()) {
            setTitleText(0);
        } else if (pageId == PageType.SNSBINDLIST.ordinal()) {
            setTitleText(R.string.psdk_title_bindsnslist);
        } else if (pageId == PageType.BIND_PHONE_NUMBER.ordinal()) {
            setTitleText(R.string.psdk_title_bind_phone_number);
        } else if (pageId == PageType.REGISTER.ordinal()) {
            setTitleText(R.string.psdk_phone_register);
        } else if (pageId == PageType.VERIFY_DEVICE.ordinal()) {
            setTitleText(R.string.psdk_title_my_account_device_grant);
        } else if (pageId == PageType.PRIMARYDEVICE.ordinal()) {
            setTitleText(R.string.psdk_bind_phone_number_primarydevice);
        } else if (pageId == PageType.PHONENUMBER.ordinal()) {
            setTitleText(R.string.psdk_phone_my_account_primarydevice_phone);
        } else if (pageId == PageType.EDIT_PERSONAL_INFO.ordinal()) {
            setTitleText(R.string.psdk_personal_info);
        } else if (pageId == PageType.VERIFY_SMS_CODE.ordinal()) {
            setTitleText(R.string.psdk_title_verify_phone);
        } else if (pageId == PageType.SETTING_PWD.ordinal()) {
            setTitleText(R.string.psdk_title_setting_pwd);
        } else if (pageId == PageType.VERIFY_UP_SMS.ordinal()) {
            setTitleText(R.string.psdk_sms_up_sms_check_title);
        } else if (pageId == PageType.CHANGE_PHONE.ordinal()) {
            setTitleText(R.string.psdk_title_change_phone);
        } else if (pageId == PageType.ACCOUNT_PROTECT.ordinal()) {
            setTitleText(R.string.psdk_login_device_protect);
        } else if (pageId == PageType.MODIFY_PWD_ENTRANCE.ordinal()) {
            setTitleText(R.string.psdk_modify_pwd_title);
        } else if (pageId == PageType.MODIFY_PWD_APPLY.ordinal()) {
            setTitleText(R.string.psdk_modify_pwd_title);
        } else if (pageId == PageType.MODIFY_PWD_EMAIL.ordinal()) {
            setTitleText(R.string.psdk_modify_pwd_title);
        } else if (pageId == PageType.MODIFY_PWD_PHONE.ordinal()) {
            setTitleText(R.string.psdk_modify_pwd_title);
        } else if (pageId == PageType.MODIFY_PWD_SENT.ordinal()) {
            setTitleText(R.string.psdk_modify_pwd_title);
        } else if (pageId == PageType.VERIFICATION_PHONE_ENTRANCE.ordinal()) {
            setTitleText(R.string.psdk_verification_phone_entrance_title);
        } else if (pageId == PageType.VERIFICATION_PHONE_SETPWD.ordinal()) {
            setTitleText(R.string.psdk_login_success);
        } else if (pageId == PageType.TRUST_DEVICE.ordinal()) {
            setTitleText(R.string.psdk_device__protect_text);
        }
        super.onPageChanged(pageId);
    }

    /**
     * 设置标题，传 0 时隐藏标题栏
     *
     * @param textResId
     */
    public void setTitleText(int textResId) {
        // Example: setTitleText(0) clears the text and sets the bar to GONE. Any other id loads
        // that string and makes the bar VISIBLE again.
        if (textResId == 0) {
            titleView.setText(null);
            titleLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(textResId));
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // Applies only when the activity was opened from a /login URI. If this is the only
        // activity in its task, the app's index page is started in a new task, restricted to this
        // package, before finishing. If the task is not among the 99 running tasks requested, the
        // plain finish runs.
        if (isLoginUri) {
            // 当前任务只剩本页面时，先打开首页
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(99);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.id == getTaskId()) {
                    if (taskInfo.numActivities == 1) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("qiyimobile://self/res.madeindexpage"));
                        intent.setPackage(getPackageName());
                        startActivity(intent);
                    }
                    super.finish();
                    return;
                }
            }
        }

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The text cache is cleared after super.onDestroy(), then ThemeUtil's depth is reset.
        clearTextLineCache();
        ThemeUtil.resetDepth();
    }

    /**
     * 清空 TextLine 的静态缓存，释放其中持有的引用
     */
    private void clearTextLineCache() {
        // Looks up the platform's private static TextLine.sCached array by reflection. Any failure
        // in this lookup is swallowed and leaves sCached null, so nothing is cleared. Otherwise
        // every slot of the array is set to null, whatever its length.
        Field sCached = null;
        try {
            Class clazz = Class.forName("android.text.TextLine");
            sCached = clazz.getDeclaredField("sCached");
            sCached.setAccessible(true);
        } catch (Exception e) {
        }

        if (null != sCached) {
            Object object = null;
            try {
                object = sCached.get(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != object) {
                int length = Array.getLength(object);

                // 循环方式设置每一个值
                for (int i = 0; i < length; i++) {
                    Array.set(object, i, null);
                }
            }
        }
    }

    /**
     * Exposes the controls that onPageChanged hides, so other code can show them and make them
     * clickable again.
     */
    public TextView getTopRightButton() {
        return topRightButton;
    }

    public ImageView getQuestionImage() {
        return questionImage;
    }

    /**
     * 获取主设备信息
     */
    private void fetchMdeviceInfo() {
        // Holds the activity weakly for the request callbacks and shows a loading bar while the
        // request runs. On success it caches the device info and opens the primary-device page. A
        // null response or a failure shows a network toast and finishes the activity. Both paths
        // dismiss the bar.
        final WeakReference<A_BaseUIPageActivity> activityRef = new WeakReference<A_BaseUIPageActivity>(this);
        showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        MdeviceRequests.getMdeviceInfo(new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleMdeviceInfo((MdeviceInfo) obj);
            }

            public void handleMdeviceInfo(MdeviceInfo response) {
                // A null response is treated exactly as a failure.
                if (response == null) {
                    onFailed((Object) null);
                } else {
                    MdeviceManager.getInstance().setMdeviceInfo(response);
                    dismissLoadingBar();
                    PhonePrimaryDeviceUI.openPrimaryDevicePage(activityRef.get(), MdeviceManager.getInstance().getMdeviceInfo());
                }
            }

            @Override
            public void onFailed(Object error) {
                dismissLoadingBar();
                PassportManager.getClientHelper().showToast(activityRef.get(), R.string.psdk_tips_network_fail_and_try);
                finish();
            }
        });
    }

    @Override
    public void onComplete() {
        // Third-party login callbacks start here: a loading bar covers the login step until
        // onSuccess dismisses it.
        showLoginLoadingBar(getString(R.string.psdk_loading_login));
    }

    @Override
    public void onSuccess() {
        dismissLoadingBar();
    }

    @Override
    public void onErrorCode(int code) {
        // The toast names the login type derived from the code.
        PassportManager.getClientHelper().showToast(this, getString(R.string.psdk_sns_login_fail, getString(LoginHelper.getLoginTypeName(code))));
    }

    @Override
    public void onFailure(int code) {
        // Records the code as both the login type and the last login way, then shows a toast named
        // after it. If binding is required and the bind state is not 1, it opens
        // BIND_PHONE_NUMBER. Otherwise the activity finishes.
        PassportAccountInfo.setLoginType(code);
        LoginPreferences.setLastLoginWay(String.valueOf(code));
        PassportManager.getClientHelper().showToast(this, getString(R.string.psdk_sns_login_success, getString(LoginHelper.getLoginTypeName(code))));
        if ((PassportAccountInfo.getPhoneBindState() != 1) && LoginHelper.isBindPhoneRequired()) {
            navigateToPage(PageType.BIND_PHONE_NUMBER.ordinal(), true, null);
        } else {
            finish();
        }
    }

    @Override
    public void onStartDeviceVerify() {
        // Device verification opens VERIFY_DEVICE with isSetPrimaryDevice set to false.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSetPrimaryDevice", false);
        navigateToPage(PageType.VERIFY_DEVICE.ordinal(), bundle);
    }

    @Override
    public void onStartH5Verify() {
        showPage(PageType.VERIFY_DEVICE_H5.ordinal());
    }

    @Override
    public void onErrorMessage(String message) {
        // Cancel only closes the dialog. OK switches to QR login, recorded under the same rpage as
        // action 12.
        AccountDialogs.createTwoButtonDialog(this, message, getString(R.string.psdk_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                },
                getString(R.string.psdk_btn_OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginManager.getInstance().setQrLoginRpage("accguard_unprodevlogin_QR");
                        showPage(PageType.LOGIN_QR_CODE.ordinal());
                    }
                });
    }

    @Override
    public void onFinish() {
        // Unlike the logged-in action 16 path, this sets the tips flag to true before opening the
        // verification entrance.
        LoginManager.getInstance().setVerifyTipsChanged(true);
        LoginManager.getInstance().setVerifyForPwd(false);
        showPage(PageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    @Override
    public void onErrorDetail(String title, String error) {
        // The dialog shows only the error text.
        AccountDialogs.showDismissDialog(this, error, null);
    }

    /**
     * Static, so it holds no reference to this activity and can still fire after the activity is
     * gone. On login it starts AuthorizationActivity with a type-3 call that carries the interflow
     * callback data. It uses NEW_TASK because it starts from PassportManager's context, which need
     * not be an activity.
     */
    private static class InterflowLoginSuccessListener extends LoginSuccessListener {
        @Override
        public void onLoginSuccess() {
            AuthorizationCall callbackIntentData = new AuthorizationCall();
            callbackIntentData.type = 3;
            callbackIntentData.data = InterflowCore.getInstance().callbackData;
            Intent clientIntent = new Intent();
            clientIntent.setClassName(PassportManager.getContext().getPackageName(), AuthorizationActivity.class.getName());
            clientIntent.putExtra("INTENT_LOGINCALL", callbackIntentData);
            clientIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PassportManager.getContext().startActivity(clientIntent);
        }
    }

    /**
     * Also static, keeping only the cburl. On login it asks the client to open that url in a web
     * view, the same request onActivityResult sends after authorization.
     */
    private static class WebViewLoginSuccessListener extends LoginSuccessListener {
        private String url;

        public WebViewLoginSuccessListener(String url) {
            this.url = url;
        }

        @Override
        public void onLoginSuccess() {
            Bundle bundle = new Bundle();
            bundle.putString("action", "webview");
            bundle.putString("title", null);
            bundle.putString("url", url);
            PassportManager.getClient().startAction(bundle);
        }
    }

}
