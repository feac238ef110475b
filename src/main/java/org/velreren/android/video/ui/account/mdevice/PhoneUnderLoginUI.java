/*
 * Shows the signed-in account settings page with the user name, avatar, bound phone, email,
 * password, primary-device and login-protection rows, plus logout. On creation, and each time the
 * page is shown again, it rebuilds the rows from the account state. When the host passes UI_ACTION
 * 1234, it first routes into a password-change inspection flow. Device data is fetched
 * asynchronously into the shared MdeviceManager singleton, and the uiAction argument given to
 * loadMdeviceInfo decides which page or dialog opens once the data arrives. deviceState, set while
 * the protection rows refresh, selects what handleDeviceProtect does, and results from the
 * inspection and slide-verification screens return through onActivityResult.
 */
package org.velreren.android.video.ui.account.mdevice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.account.AccountService;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.android.video.ui.account.inspection.SafetyInspectionActivity;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.MaskUtils;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.android.video.ui.account.view.PLinearLayout;
import org.velreren.android.video.ui.account.view.PTextView;
import org.velreren.android.video.ui.account.view.ThemeUtil;
import com.iqiyi.passportsdk.UserInfoObserver;
import org.velreren.video.module.icommunication.Communication;
import org.velreren.video.module.icommunication.CommunicationCallback;
import org.velreren.video.module.icommunication.ModuleManager;

public class PhoneUnderLoginUI extends A_BaseUIPage implements View.OnClickListener {

    private View rootView = null;
    private TextView usernameView;
    private PDraweeView avatarView;
    private TextView bindPhoneText;
    private LinearLayout bindPhoneLayout;
    private UserInfoObserver userInfoListener;

    private View pwdLayout;
    private View protectLayout;
    private View bindPhoneArrow;
    private TextView pwdSetText;
    private TextView protectText;
    private View deviceLayout;
    private TextView deviceText;
    private View emailLayout;
    private TextView emailText;
    private View deviceLine;
    /**
     * Last UI_ACTION read from the activity data; only the value 1234 makes checkAccountInspection
     * act. It keeps its previous value when the data is not a Bundle.
     */
    private int uiAction;
    private PTextView loginProtectLine;
    private PLinearLayout loginProtectLayout;
    /**
     * Stays 0 until refreshProtectState or a non-dialog loadOnlineDeviceInfo sets it. It becomes 1
     * or 3 when the online info reports loginProtected true or false, and 2 when deviceStatus is
     * not 1. handleDeviceProtect opens nothing while it is 0.
     */
    private int deviceState;

    /**
     * Number of requests started with showLoading that have not yet called hideLoading.
     */
    private AtomicInteger loadingCount = new AtomicInteger();

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_under_login_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be stored before findViews and setClickListener, which look up every view
        // through it.
        rootView = view;
        readUiAction();
        // Without a signed-in user the page closes at once and no views are bound.
        if (!PassportManager.isLogin()) {
            activity.finish();
        } else {
            // Views are bound first because setClickListeners, refreshView and the row listeners
            // read these fields.
            findViews();
            setClickListeners();
            hideThirdPartyLogin();
            refreshView();
            createUserInfoListener();
            PassportStatistics.sendPageShow(getPageName());
            ThemeUtil.applyTheme(activity);
            // Runs last, so the inspection flow can only navigate away after the page content has
            // been populated.
            checkAccountInspection();
        }
    }

    private void checkAccountInspection() {
        // Re-reads the action on each call because onHiddenChanged calls this method too, not just
        // onViewCreated.
        readUiAction();
        if (uiAction == 1234) {

            // Precedence: a pending SMS token goes to slide verification first. Otherwise the
            // stored env check result picks the page by type 2 (with a non-empty extra), 1 or 3.
            // Anything else, including no result, starts the safety inspection, whose result
            // returns under request code 345.
            final EnvCheckResult result = LoginManager.getInstance().getEnvCheckResult();
            String smsToken = AccountService.getInstance().getSmsToken();
            if (!TextUtils.isEmpty(smsToken)) {
                // Request code 333 and type 6 come back through onActivityResult, where an OK
                // result with type 6 opens the phone password-change page.
                LoginHelper.openNativeSlideVerify(activity, this,
                        333, smsToken, 6);
            } else if (result != null && result.resultType == 2 && !PassportUtils
                    .isEmpty(result.extra)) {
                openModifyPwdPhone();
            } else if (result != null && result.resultType == 1) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_INSPECT_FLAG", true);
                activity.navigateToPage(PhoneAccountActivity.PageType.MODIFY_PWD_APPLY.ordinal(), bundle);
            } else if (result != null && result.resultType == 3) {
                // Type 3 starts the inspection screen without a request code, unlike
                // startSafetyInspection, so no result is handled here.
                SafetyInspectionActivity.start(activity, this);
            } else {
                startSafetyInspection();
            }

        }
    }

    private void readUiAction() {
        Object data = activity.getData();
        // A missing key gives 0; non-Bundle data leaves uiAction unchanged.
        if (data != null && data instanceof Bundle) {
            uiAction = ((Bundle) data).getInt("UI_ACTION", 0);
        }
    }

    /**
     * Page name attached to the statistics clicks and page-show events sent from here.
     */
    private String getPageName() {
        return "setting_account";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view repeats the inspection check and rebuilds the rows; hiding only
        // drops the observer.
        if (!hidden) {
            checkAccountInspection();
            refreshView();
            createUserInfoListener();
        } else {
            unregisterUserInfoListener();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the observer together with the view.
        unregisterUserInfoListener();
    }

    /**
     * The observer closes the page once the user is no longer signed in. It is kept in a field so
     * unregisterUserInfoListener can release it.
     */
    private void createUserInfoListener() {
        userInfoListener = new UserInfoObserver() {
            @Override
            protected void onUserInfoChanged(UserInfo old, UserInfo newInfo) {
                if (!PassportManager.isLogin()) {
                    activity.finish();
                }
            }
        };
    }

    /**
     * Nulling the field makes later calls, such as onHiddenChanged followed by onDestroyView, do
     * nothing.
     */
    private void unregisterUserInfoListener() {
        if (userInfoListener != null) {
            userInfoListener.unregister();
            userInfoListener = null;
        }
    }

    /**
     * Caches the layout's views in fields for the refresh methods and callbacks; always returns
     * false.
     */
    public boolean findViews() {

        usernameView = (TextView) rootView.findViewById(R.id.tv_username);
        avatarView = (PDraweeView) rootView.findViewById(R.id.iv_phone_avatar);
        bindPhoneText = (TextView) rootView.findViewById(R.id.tv_bind_phone);
        bindPhoneLayout = (LinearLayout) rootView.findViewById(R.id.bind_phone_layout);
        pwdLayout = rootView.findViewById(R.id.ll_user_pwd);
        protectLayout = rootView.findViewById(R.id.ll_user_protect);
        bindPhoneArrow = rootView.findViewById(R.id.tv_bind_phone_arrow);
        pwdSetText = (TextView) rootView.findViewById(R.id.tv_pwdset);
        protectText = (TextView) rootView.findViewById(R.id.tv_open_protect);
        deviceLayout = rootView.findViewById(R.id.ll_user_device);
        deviceText = (TextView) rootView.findViewById(R.id.tv_mdset);
        emailLayout = rootView.findViewById(R.id.ll_user_email);
        emailText = (TextView) rootView.findViewById(R.id.tv_emailset);
        deviceLine = rootView.findViewById(R.id.line_mdevice);
        loginProtectLine = (PTextView) rootView.findViewById(R.id.line_login_protect);
        loginProtectLayout = (PLinearLayout) rootView.findViewById(R.id.ll_login_protect);
        return false;
    }

    /**
     * Only these four ids get this page as their listener. The remaining rows get their own
     * anonymous listeners in refreshView, refreshUserInfo, loadMdeviceInfo and
     * refreshProtectState. Always returns false.
     */
    public boolean setClickListeners() {

        setClickListener(R.id.edit_info_layout);
        setClickListener(R.id.bind3rd_layout);
        setClickListener(R.id.phone_my_setting_security_center_layout);
        setClickListener(R.id.phone_my_setting_exit_login);
        return false;
    }

    private void setClickListener(int id) {
        // Ids absent from the inflated layout are skipped instead of being dereferenced.
        if (rootView == null || rootView.findViewById(id) == null) {
            return;
        }
        rootView.findViewById(id).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches the four rows registered in setClickListeners; other ids are ignored.
        int id = v.getId();
        if (id == R.id.edit_info_layout) {
            PassportStatistics.sendClick("setting_account_info", getPageName());
            activity.navigateToPage(PhoneAccountActivity.PageType.EDIT_PERSONAL_INFO.ordinal(), 0);
        } else if (id == R.id.bind3rd_layout) {
            activity.showPage(PhoneAccountActivity.PageType.SNSBINDLIST.ordinal());
        } else if (id == R.id.phone_my_setting_security_center_layout) {
            PassportStatistics.sendClick("setting_account_lgnrec", getPageName());
            // Opens the login-record web page through LoginHelper.
            LoginHelper.openUrl("http://m.videosite.example/m5/security/location.html?isHideNav=1");
        } else if (id == R.id.phone_my_setting_exit_login) {
            PassportStatistics.sendClick("settings_logout", "settings");
            logout();
        }
    }

    /**
     * The parameter shadows the uiAction field. Action 1 comes from the account-guard row and
     * leads to ACCOUNT_PROTECT; action 7 comes from the login-protection row and leads to
     * TRUST_DEVICE. Without device info it loads the info first, and loadMdeviceInfo's callback
     * re-enters here with the same action.
     */
    private void handleDeviceProtect(int uiAction) {

        if (uiAction == 1) {
            PassportStatistics.sendClick("dev_admin", getPageName());
        } else if (uiAction == 7) {
            PassportStatistics.sendClick("dev_protin", getPageName());
        }
        if (MdeviceManager.getInstance().getMdeviceInfo() == null) {
            loadMdeviceInfo(uiAction);
        } else {
            Bundle bundle = new Bundle();
            // deviceState 1 falls through into case 3, so both open the same page. State 0 reaches
            // default and nothing opens.
            switch (deviceState) {
                case 1://已开启设备管理和账号保护

                case 3://已开启设备管理,未开启设备保护
                    bundle.putBoolean("isNeedRefreshData", false);
                    if (uiAction == 1) {
                        activity.navigateToPage(PhoneAccountActivity.PageType.ACCOUNT_PROTECT.ordinal(), bundle);

                    } else if (uiAction == 7) {
                        activity.navigateToPage(PhoneAccountActivity.PageType.TRUST_DEVICE.ordinal(), bundle);

                    }
                    break;

                case 2: //未开启设备管理,去实名认证
                    // Checks run in order: a rooted device shows an error dialog, an invalid bound
                    // phone sends the user to bind a number, and only a valid phone gets the
                    // verification dialog.
                    if (PassportUtils.isRootPhone()) {
                        AccountDialogs.showErrorCodeDialog(activity,
                                getString(R.string.psdk_account_phonenumber_root), null, "");
                    } else if (!PassportUtils.isValidPhone(PassportAccountInfo.getPhone())) {
                        activity.openPage(PhoneAccountActivity.PageType.BIND_PHONE_NUMBER.ordinal(), null);
                    } else {
                        PassportStatistics.sendPageShow("dev_verify");
                        // Cancel only logs a click. Confirm sets a retry count and opens phone
                        // verification with the bound number.
                        AccountDialogs.createTwoButtonTitledDialog(activity, getString(R.string
                                        .psdk_frequent_operation_tip),
                                getString(R.string.psdk_device_management_tip),
                                getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PassportStatistics.sendClick("dev_verifycncl", "dev_verify");
                                    }
                                },
                                getString(R.string.psdk_please_verify_phone), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PassportStatistics.sendClick("dev_verifygo", "dev_verify");
                                        // Retry count is 1 for the account-guard path and 5 for
                                        // any other action, which here means 7.
                                        if (uiAction == 1) {
                                            MdeviceManager.getInstance().setRetryCount(1);
                                        } else {
                                            MdeviceManager.getInstance().setRetryCount(5);
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putString("phoneNumber", PassportAccountInfo.getPhone());
                                        activity.openPage(PhoneAccountActivity.PageType
                                                .VERIFICATION_PHONE_ENTRANCE.ordinal(), bundle);
                                    }
                                });
                    }
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * info must be non-null, since phoneStatus and areaCode are read from it. With change-phone
     * enabled and phoneStatus 1 it opens CHANGE_PHONE with isMdeviceChangePhone set. Otherwise it
     * opens PHONENUMBER with the area code, the current phone and page action 2.
     */
    private void openPhoneNumberPage(MdeviceInfo info) {

        if (LoginHelper.isChangePhoneEnabled() && info.phoneStatus == 1) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isMdeviceChangePhone", true);
            activity.navigateToPage(PhoneAccountActivity.PageType.CHANGE_PHONE.ordinal(), bundle);

        } else {
            Bundle bundle = new Bundle();
            bundle.putString("areaCode", info.areaCode);
            bundle.putString("phoneNumber", PassportAccountInfo.getPhone());
            bundle.putInt("page_action_number", 2);
            activity.navigateToPage(PhoneAccountActivity.PageType.PHONENUMBER.ordinal(), bundle);

        }
    }

    /**
     * The result returns to onActivityResult with request code 345; 11 is passed through as given.
     */
    private void startSafetyInspection() {
        SafetyInspectionActivity.startForResult(activity, this,
                345, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes from the safety inspection: -100 picks a password-change page from the
        // account's contact data, 200 opens the apply page, 201 prefers slide verification when an
        // SMS token is pending, and 202 opens the email page. Other codes are ignored.
        if (requestCode == 345) {
            switch (resultCode) {
                case -100:
                    handleModifyPwdEntry();
                    break;
                case 200:
                    Bundle bundle100 = new Bundle();
                    bundle100.putBoolean("KEY_INSPECT_FLAG", true);
                    activity.navigateToPage(PhoneAccountActivity.PageType.MODIFY_PWD_APPLY.ordinal(), bundle100);
                    break;
                case 201:
                    String smsToken = AccountService.getInstance().getSmsToken();
                    if (!TextUtils.isEmpty(smsToken)) {
                        // data is only read when a token exists. The inspection type is forwarded
                        // so the slide-verification result can be matched in the 333 branch.
                        int inspectType = data.getIntExtra("inspect_request_type", 0);
                        LoginHelper.openNativeSlideVerify(activity, this, 333, smsToken,
                                inspectType);
                    } else {
                        openModifyPwdPhone();
                    }
                    break;
                case 202:
                    activity.showPage(PhoneAccountActivity.PageType.MODIFY_PWD_EMAIL.ordinal());
                    break;
            }
        } else if (requestCode == 333) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result from slide verification is expected to carry an Intent. Types other
                // than 6 are ignored here.
                int inspectType = data.getIntExtra("inspect_request_type", 0);
                if (inspectType == 6) {
                    openModifyPwdPhone();
                }
            }
        }
    }

    /**
     * Every inspection route in this class sets KEY_INSPECT_FLAG true before navigating to a
     * password page.
     */
    private void openModifyPwdPhone() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        activity.navigateToPage(PhoneAccountActivity.PageType.MODIFY_PWD_PHONE.ordinal(), bundle);
    }

    private void handleModifyPwdEntry() {
        // The ModifyPwdCall is stored on the shared manager before any page is shown.
        MdeviceManager.getInstance().setModifyPwdCall(ModifyPwdCall.create(4));
        // When an application is required, the apply flag is set on LoginManager before the apply
        // page is shown.
        if (LoginHelper.needApplyModifyPwd()) {
            LoginManager.getInstance().setModifyPwdApplyFlag(true);
            activity.showPage(PhoneAccountActivity.PageType.MODIFY_PWD_APPLY.ordinal());
        } else {
            String phoneNumber = PassportAccountInfo.getPhone();
            boolean hasEmail = PassportAccountInfo.isEmailActivated();
            // Phone only opens the phone page and email only opens the email page. Both or neither
            // fall through to the entrance page.
            if (!TextUtils.isEmpty(phoneNumber) && !hasEmail) {
                activity.showPage(PhoneAccountActivity.PageType.MODIFY_PWD_PHONE.ordinal());
            } else if (TextUtils.isEmpty(phoneNumber) && hasEmail) {
                activity.showPage(PhoneAccountActivity.PageType.MODIFY_PWD_EMAIL.ordinal());
            } else {
                activity.showPage(PhoneAccountActivity.PageType.MODIFY_PWD_ENTRANCE.ordinal());
            }
        }
    }

    /**
     * Rebuilds the rows from the current account state; it runs on creation and each time the page
     * is shown again. LoginHelper.initAccountPage runs before the login check.
     */
    public void refreshView() {

        LoginHelper.initAccountPage(activity);
        if (!PassportManager.isLogin()) {
            activity.finish();
        } else {
            refreshUserInfo();
            loadUserBindInfo();
            // With device management enabled, the bind-phone row is filled by loadMdeviceInfo's
            // callback instead of here, because that path masks the number with the device info's
            // area code.
            if (LoginHelper.isMdeviceEnabled()) {
                deviceLayout.setVisibility(View.VISIBLE);
                deviceLine.setVisibility(View.VISIBLE);
                deviceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MdeviceManager.getInstance().getMdeviceInfo() == null) {
                            // Action 3 opens the primary device page once the info arrives.
                            loadMdeviceInfo(3);
                        } else {
                            PhonePrimaryDeviceUI.openPrimaryDevicePage(activity, MdeviceManager.getInstance()
                                    .getMdeviceInfo());
                        }
                    }
                });
                // Action 0 matches no case in the callback, so this load only updates the device
                // and phone rows.
                loadMdeviceInfo(0);
                pwdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MdeviceManager.getInstance().getMdeviceInfo() == null) {
                            // Action 4 starts the safety inspection once the info arrives, the
                            // same as the else branch.
                            loadMdeviceInfo(4);
                        } else {
                            startSafetyInspection();
                        }
                    }
                });
            } else {
                // With device management off, the device row and its divider are hidden and the
                // password row opens the safety inspection directly.
                deviceLayout.setClickable(false);
                deviceLayout.setVisibility(View.GONE);
                deviceLine.setVisibility(View.GONE);
                pwdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSafetyInspection();
                    }
                });
                if (TextUtils.isEmpty(PassportAccountInfo.getPhone())) {
                    bindPhoneText.setText(activity.getString(R.string.psdk_phone_my_account_user_not_bind));
                    bindPhoneArrow.setVisibility(View.VISIBLE);
                    bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportStatistics.sendClick("setting_account_phone", getPageName());
                            activity.showPage(PhoneAccountActivity.PageType.BIND_PHONE_NUMBER.ordinal());
                        }
                    });

                } else {
                    // Masked with the current user's area code, since no device info is used on
                    // this path.
                    bindPhoneText.setText(formatBindPhone(PassportManager.getCurrentUser().getAreaCode(),
                            PassportAccountInfo.getPhone()));
                    bindPhoneLayout.setClickable(false);
                    bindPhoneArrow.setVisibility(View.GONE);
                }
            }
            // Runs right after loadMdeviceInfo(0) has started. If the manager still holds no
            // device info, refreshProtectState starts a second load with action 6, and the loading
            // counter keeps the bar up until both finish.
            refreshProtectState();
            // Both email rows are hidden when either the feature config or the app config turns
            // email off.
            if (!PassportManager.getFeatureConfig().isEmailSupported()
                    || !PassportManager.getAppConfig().isEmailEntryEnabled()) {
                rootView.findViewById(R.id.ll_user_email).setVisibility(View.GONE);
                rootView.findViewById(R.id.line_email).setVisibility(View.GONE);
            }
        }
    }

    /**
     * A failure is ignored, leaving the stored bind state as it was.
     */
    private void loadUserBindInfo() {
        PassportApi.fetchUserBindInfo(new ResponseCallback<UserBindInfo>() {
            @Override
            public void onSuccess(UserBindInfo info) {
                final UserBindInfo userBindInfo = info;
                handleUserBindInfo(userBindInfo);
            }

            public void handleUserBindInfo(UserBindInfo result) {
                // Copies only bindState onto the current user's login response.
                PassportManager.getCurrentUser().getLoginResponse().bindState = result.bindState;
            }

            @Override
            public void onFailure(Object obj) {

            }
        });
    }

    /**
     * uiAction here is the parameter, not the field, and it decides the follow-up once the info
     * arrives. Actions 1 and 7 enter handleDeviceProtect, 2 opens the phone number page, 3 the
     * primary device page, 4 the safety inspection, and 6 reruns refreshProtectState. Action 0 and
     * other values only refresh the rows.
     */
    private void loadMdeviceInfo(final int uiAction) {
        showLoading();
        // The phone text is hidden while loading and shown again only on success.
        bindPhoneText.setVisibility(View.GONE);
        MdeviceRequests.getMdeviceInfo(new ResponseCallback<MdeviceInfo>() {
            @Override
            public void onSuccess(MdeviceInfo info) {
                final MdeviceInfo mdeviceInfo = info;
                if (mdeviceInfo == null) {
                    // A null body is handled as a failure, which calls hideLoading to balance the
                    // counter.
                    onFailure(null);
                } else {
                    // The info is stored on the shared manager before the isAdded check, so it is
                    // kept even if the page has been detached meanwhile.
                    MdeviceManager.getInstance().setMdeviceInfo(mdeviceInfo);
                    if (!isAdded())
                        return;
                    hideLoading();
                    // deviceStatus 1, 2 and 3 each choose a label; other values leave the previous
                    // text.
                    if (MdeviceManager.getInstance().getMdeviceInfo().deviceStatus == 1) {
                        deviceText.setText(R.string.psdk_account_primarydevice_benji);
                    } else if (MdeviceManager.getInstance().getMdeviceInfo().deviceStatus == 2) {
                        deviceText.setText(R.string.psdk_account_primarydevice_nobenji);
                    } else if (MdeviceManager.getInstance().getMdeviceInfo().deviceStatus == 3) {
                        deviceText.setText(R.string.psdk_phone_my_account_user_set);
                    }
                    bindPhoneText.setVisibility(View.VISIBLE);
                    String bindPhone = PassportAccountInfo.getPhone();
                    if (TextUtils.isEmpty(bindPhone)) {
                        bindPhoneText.setText(activity.getString(R.string.psdk_phone_my_account_user_not_bind));
                        bindPhoneArrow.setVisibility(View.VISIBLE);
                        bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PassportStatistics.sendClick("setting_account_phone", getPageName());
                                activity.showPage(PhoneAccountActivity.PageType.BIND_PHONE_NUMBER.ordinal());
                            }
                        });
                    } else {
                        bindPhoneText.setText(formatBindPhone(mdeviceInfo.areaCode, bindPhone));
                        bindPhoneArrow.setVisibility(View.VISIBLE);
                        // With a number bound, the row is clickable only when changing the phone
                        // is enabled; otherwise the arrow is hidden.
                        if (LoginHelper.isChangePhoneEnabled()) {
                            bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PassportStatistics.sendClick("setting_account_phone", getPageName());
                                    openPhoneNumberPage(MdeviceManager.getInstance().getMdeviceInfo());
                                }
                            });
                        } else {
                            bindPhoneLayout.setClickable(false);
                            bindPhoneArrow.setVisibility(View.GONE);
                        }
                    }
                    switch (uiAction) {
                        case 1:
                            handleDeviceProtect(1);
                            break;
                        case 2:

                            openPhoneNumberPage(mdeviceInfo);
                            break;
                        case 3:

                            PhonePrimaryDeviceUI.openPrimaryDevicePage(activity, MdeviceManager.getInstance()
                                    .getMdeviceInfo());
                            break;
                        case 4:

                            startSafetyInspection();
                            break;
                        case 6:
                            refreshProtectState();
                            break;
                        case 7:
                            handleDeviceProtect(7);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                if (!isAdded())
                    return;
                hideLoading();
                // After a failed load, tapping the phone row retries with action 2, which opens
                // the phone number page once the info arrives.
                bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportStatistics.sendClick("setting_account_phone", getPageName());
                        loadMdeviceInfo(2);
                    }
                });
            }
        });
    }

    /**
     * When isOpenDialog is false, the load updates the protection label and deviceState. When it
     * is true, it skips that and calls handleDeviceProtect(openType). openType is -1 when no
     * dialog is wanted.
     */
    private void loadOnlineDeviceInfo(final boolean isOpenDialog, final int openType) {
        showLoading();

        MdeviceRequests.getOnlineDevice(new ResponseCallback<OnlineDeviceInfo>() {
            @Override
            public void onSuccess(OnlineDeviceInfo info) {
                final OnlineDeviceInfo onlineDeviceInfo = info;
                if (onlineDeviceInfo == null) {
                    onFailure(null);
                } else {
                    MdeviceManager.getInstance().setOnlineDeviceInfo(onlineDeviceInfo);
                    if (!isAdded())
                        return;
                    hideLoading();
                    if (!isOpenDialog) {
                        // Protected gives retry limit 1 and state 1; unprotected gives limit 3 and
                        // state 3. handleDeviceProtect treats both states the same way.
                        if (MdeviceManager.getInstance().getOnlineDeviceInfo().loginProtected) {
                            protectText.setText(R.string.psdk_device_management_protect);
                            protectText.setTextColor(Color.parseColor("#0bbe06"));
                            MdeviceManager.getInstance().setRetryLimit(1);
                            deviceState = 1;
                        } else {
                            protectText.setText(R.string.psdk_device_management_not_protect);
                            protectText.setTextColor(Color.parseColor("#eb3f25"));
                            MdeviceManager.getInstance().setRetryLimit(3);
                            deviceState = 3;
                        }
                    }

                    // handleDeviceProtect then reads the deviceState stored by an earlier
                    // non-dialog load or by refreshProtectState.
                    if (isOpenDialog) {
                        handleDeviceProtect(openType);
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                if (!isAdded())
                    return;
                hideLoading();
            }

        });
    }


    // The loading bar stays up until every pending request has finished
    private void showLoading() {
        // Only the first of overlapping requests shows the bar. Example: two loads move the count
        // 0→1 (bar shown) and 1→2; their completions move it 2→1 (bar stays) and 1→0 (bar
        // dismissed).
        if (loadingCount.getAndIncrement() == 0) {
            activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        }
    }

    private void hideLoading() {
        // Each call must pair with one showLoading, because dismissal happens only when the count
        // returns to zero.
        if (loadingCount.decrementAndGet() == 0) {
            activity.dismissLoadingBar();
        }
    }

    /**
     * Delegates masking to MaskUtils, passing the area code along with the number.
     */
    private String formatBindPhone(String areaCode, String phone) {
        return MaskUtils.maskPhone(areaCode, phone);
    }


    /**
     * The display name falls back to the user account; if both are empty, the previous text stays.
     * The avatar falls back to a bundled drawable.
     */
    private void refreshUserInfo() {
        String showName = PassportAccountInfo.getUserName();
        if (!PassportUtils.isEmpty(showName)) {
            usernameView.setText(showName);
        } else if (!PassportUtils.isEmpty(PassportManager.getCurrentUser().getUserAccount())) {
            usernameView.setText(PassportManager.getCurrentUser().getUserAccount());
        }

        String avatarUrl = PassportAccountInfo.getAvatarUrl();


        if (!PassportUtils.isEmpty(avatarUrl)) {
            avatarView.setImageURI(Uri.parse(avatarUrl));
        } else {
            avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
        }
        String email = PassportAccountInfo.getEmail();
        // A present email is shown masked, and its row opens the web verification page in
        // change-mail mode. Without an email, the row shows the set label and opens the page in
        // bind-mail mode. Both clicks send the same statistics event.
        if (!PassportUtils.isEmpty(email)) {
            emailText.setText(MaskUtils.maskEmail(email));
            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportStatistics.sendClick("setting_account_mail", getPageName());
                    PWebViewActivity.start(activity,
                            "http://m.videosite.example/m5/security/verifyMode.html?isHideNav=1&f=CHANGEMAIL");
                }
            });
        } else {
            emailText.setText(R.string.psdk_phone_my_account_user_set);
            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportStatistics.sendClick("setting_account_mail", getPageName());
                    PWebViewActivity.start(activity,
                            "http://m.videosite.example/m5/security/verifyMode.html?isHideNav=1&f=BINDMAIL");
                }
            });
        }

    }

    /**
     * Hides the third-party binding row and its divider unconditionally on creation.
     */
    private void hideThirdPartyLogin() {
        rootView.findViewById(R.id.bind3rd_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_snslist).setVisibility(View.GONE);
    }

    /**
     * Sends message 214 with the activity as context. Only in its callback does the page finish,
     * record the logout source and action on LoginManager, and send message 201.
     */
    private void logout() {
        final Communication<PassportExBean> communication = ModuleManager.getInstance().getPassportModule();
        PassportExBean bean = PassportExBean.obtain(214);
        bean.context = activity;
        communication.sendMessage(bean, new CommunicationCallback<Object>() {
            @Override
            public void onResult(Object object) {
                activity.finish();
                LoginManager.getInstance().setLogoutSource("wd_settings");
                LoginManager.getInstance().setLogoutAction("settings_logout");
                communication.sendMessage(PassportExBean.obtain(201));
            }
        });
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity when there is one and is always consumed; other keys return
        // false so the caller handles them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PassportStatistics.sendClick("settings_account_back", getPageName());
            if (activity != null) {
                activity.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * With login protection disabled, all protection rows are hidden. Otherwise missing device
     * info triggers a load with action 6 that returns here. deviceStatus 2 hides the rows; any
     * other status shows them and sets deviceState.
     */
    private void refreshProtectState() {
        if (LoginHelper.isLoginProtectEnabled()) {
            if (MdeviceManager.getInstance().getMdeviceInfo() == null) {
                loadMdeviceInfo(6);
            } else {
                if (MdeviceManager.getInstance().getMdeviceInfo().deviceStatus == 2) {
                    protectLayout.setClickable(false);
                    protectLayout.setVisibility(View.GONE);
                    loginProtectLayout.setClickable(false);
                    loginProtectLayout.setVisibility(View.GONE);
                    loginProtectLine.setVisibility(View.GONE);
                } else {
                    protectLayout.setVisibility(View.VISIBLE);
                    loginProtectLayout.setVisibility(View.VISIBLE);
                    loginProtectLine.setVisibility(View.VISIBLE);
                    // Both rows first fetch online device info when the manager has none, then
                    // continue into handleDeviceProtect with 1 or 7.
                    protectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportStatistics.sendClick("setting_account_accguard", getPageName());
                            if (MdeviceManager.getInstance().getOnlineDeviceInfo() == null) {
                                loadOnlineDeviceInfo(true, 1);
                            } else {
                                handleDeviceProtect(1);
                            }
                        }
                    });
                    loginProtectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MdeviceManager.getInstance().getOnlineDeviceInfo() == null) {
                                loadOnlineDeviceInfo(true, 7);
                            } else {
                                handleDeviceProtect(7);
                            }
                        }
                    });

                    // Only status 1 needs the online info to choose between state 1 and state 3.
                    // Other statuses set state 2 and retry limit 2 directly.
                    if (MdeviceManager.getInstance().getMdeviceInfo().deviceStatus == 1) {
                        loadOnlineDeviceInfo(false, -1);
                    } else {
                        protectText.setText(R.string.psdk_device_management_not_open);
                        protectText.setTextColor(Color.parseColor("#eb3f25"));
                        MdeviceManager.getInstance().setRetryLimit(2);
                        deviceState = 2;
                    }
                }
            }
        } else {
            protectLayout.setClickable(false);
            protectLayout.setVisibility(View.GONE);
            loginProtectLine.setVisibility(View.GONE);
            loginProtectLayout.setClickable(false);
            loginProtectLayout.setVisibility(View.GONE);
        }
    }
}
