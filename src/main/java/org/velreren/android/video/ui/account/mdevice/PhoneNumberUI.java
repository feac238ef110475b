/*
 * Shows the bound phone number in masked form and configures the main button from a page action
 * code passed through the activity's data. Code 4 first checks whether the master device is logged
 * in. If no device-protection info is cached, it fetches that info into MdeviceManager first. A
 * logged-in master device forwards straight to the change-phone page; otherwise the page falls
 * back to code 2. Codes 2 and 3 disable the button with an explanatory text, and other nonzero
 * codes let it open change-phone. The action, number and area code survive recreation through the
 * saved instance state.
 */
package org.velreren.android.video.ui.account.mdevice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.MaskUtils;
import org.velreren.android.video.ui.account.view.ThemeUtil;

public class PhoneNumberUI extends A_BaseUIPage {
    private String areaCode;
    private String phoneNumber;
    /**
     * Action code: 0 leaves the views unchanged, 2 and 3 disable the main button, 4 triggers the
     * master-device check, and any other value enables the change-phone button.
     */
    private int pageAction;
    private TextView submitButton;
    private TextView submitButton2;
    private TextView primaryDeviceText2, primaryDeviceText3;
    private View rootView = null;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_phonenumber;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        // Views are bound first because checkPrimaryDevice may update them immediately.
        initViews();
        // Saved state takes priority over activity data, so a recreated page keeps an action of 2
        // or 0 that was set after the master-device check.
        if (savedInstanceState != null) {
            pageAction = savedInstanceState.getInt("page_action_number");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        } else {
            readArguments();
        }
        checkPrimaryDevice();
        ThemeUtil.applyTheme(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_action_number", pageAction);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The activity data is re-read on every reshow because it may carry a new action; a
            // missing or non-Bundle payload keeps the previous values.
            readArguments();
            checkPrimaryDevice();
        }
    }

    private void initViews() {
        submitButton = (TextView) rootView.findViewById(R.id.tv_submit);
        submitButton2 = (TextView) rootView.findViewById(R.id.tv_submit2);
        primaryDeviceText2 = (TextView) rootView.findViewById(R.id.tv_primarydevice_text2);
        primaryDeviceText3 = (TextView) rootView.findViewById(R.id.tv_primarydevice_text3);
    }

    private void updateButtons() {
        // Code 0 returns before anything is set, so the masked number and secondary click
        // listeners are not bound either.
        if (pageAction == 0) {
            return;
        }

        if (pageAction == 2) {
            submitButton.setEnabled(false);
            submitButton.setText(R.string.psdk_phone_my_account_primarydevice_cantset);
            submitButton.setClickable(false);
        } else if (pageAction == 3) {
            submitButton.setEnabled(false);
            submitButton.setText(R.string.psdk_phone_my_account_primarydevice_danger);
            submitButton.setClickable(false);
        } else {
            submitButton.setEnabled(true);
            submitButton.setText(R.string.psdk_account_phonenumber_modify);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle data = new Bundle();
                    data.putBoolean("isMdeviceChangePhone", true);

                    activity.navigateToPage(PhoneAccountActivity.PageType.CHANGE_PHONE.ordinal(), data);

                }
            });
        }
        // The area code is passed along with the number to build the masked text.
        primaryDeviceText2.setText(formatPhoneNumber(areaCode, phoneNumber));
        submitButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginHelper.openChangePhonePage(activity);
            }
        });
        primaryDeviceText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassportManager.getPageNavigator().open(activity);
            }
        });
    }

    private String formatPhoneNumber(String code, String number) {
        return MaskUtils.maskPhone(code, number);
    }

    private void readArguments() {
        Object data = activity.getData();
        if (data == null || !(data instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) data;
        areaCode = bundle.getString("areaCode");
        phoneNumber = bundle.getString("phoneNumber");
        pageAction = bundle.getInt("page_action_number");
    }

    private void checkPrimaryDevice() {
        // Only code 4 needs device-protection info; every other code goes straight to
        // updateButtons.
        if (pageAction == 4) {
            MdeviceInfo info = MdeviceManager.getInstance().getMdeviceInfo();
            if (info == null) {
                activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
                MdeviceRequests.getMdeviceInfo(new ResponseCallback<MdeviceInfo>() {
                    @Override
                    public void onSuccess(MdeviceInfo info) {
                        if (info == null) {
                            onFailed(null);
                        } else {
                            // 保存信息
                            MdeviceManager.getInstance().setMdeviceInfo(info);
                            if (!isAdded()) {
                                return;
                            }
                            activity.dismissLoadingBar();
                            applyMasterDeviceCheck();
                        }
                    }

                    @Override
                    public void onFailed(Object object) {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoadingBar();
                        PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);

                        // Resetting to 0 makes updateButtons return immediately, so the page keeps
                        // its inflated defaults after a failed fetch.
                        pageAction = 0;
                        updateButtons();
                    }
                });
            } else {
                // When device info is already cached, the master-device check uses the cached data.
                applyMasterDeviceCheck();
            }
        } else {
            updateButtons();
        }
    }

    private void applyMasterDeviceCheck() {
        boolean isPrimaryDevice = LoginHelper.isMasterDeviceLoggedIn();
        if (isPrimaryDevice) {
            Bundle data = new Bundle();
            data.putBoolean("isMdeviceChangePhone", true);
            // This uses the three-argument navigateToPage overload with true, unlike the button
            // tap in updateButtons.
            activity.navigateToPage(PhoneAccountActivity.PageType.CHANGE_PHONE.ordinal(), true, data);
        } else {
            // When the master device is not logged in, the page falls back to code 2, which shows
            // the disabled cannot-set button.
            pageAction = 2;
            updateButtons();
        }
    }
}
