/*
 * Shows the account's primary-device state and the actions allowed from it, on one page that
 * redraws itself for a numeric page action. openPrimaryDevicePage turns an MdeviceInfo into that
 * action plus the area code and phone, and passes them to the activity as a Bundle. onViewCreated
 * and onHiddenChanged read them back and call refreshPageState, which resets the shared views and
 * applies the branch for the action. Buttons start MdeviceRequests calls whose callbacks either
 * open another page or set pageAction again and redraw. The auth cookie stored when the action is
 * chosen is sent later by the set-as-primary request.
 */
package org.velreren.android.video.ui.account.mdevice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.MaskUtils;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.view.ThemeUtil;

public class PhonePrimaryDeviceUI extends A_BaseUIPage
{
    /**
     * Bundle key for the page action. It is shared by the navigation Bundle built in
     * openPrimaryDevicePage, the activity data read in restoreFromActivityArgs and the saved
     * instance state. The phone and area code use literal keys, which must stay equal across the
     * same three places.
     */
    private static final String KEY_PAGE_ACTION = "page_action_primary";
    private View rootView = null;
    /**
     * Selects what refreshPageState draws. 0 is the default when a Bundle lacks the key, and draws
     * nothing beyond the help button. The callbacks below move it to 3, 6 or 0, and 14 makes the
     * page fetch fresh device info first. openPrimaryDevicePage never picks 14, so it comes in
     * only through the activity data or saved state.
     */
    private int pageAction;
    private TextView primaryText1, submitText, primaryText2, phoneLabelText;
    private TextView removeText,bottomTipText;
    private TextView attentionText;
    private LinearLayout bottomUnbindLayout;
    private ImageView phoneImage,pwdImage,manageDeviceImage;
    private TextView modPhoneText,modPwdText,manageDeviceText;
    private View phoneDivider,pwdDivider,deviceDivider;
    /**
     * Row of icon shortcuts for phone, password and device management. showAllManageViews makes it
     * fully visible on every refresh and adjustLayoutMargins trims it. Actions 2, 5, 6 and 11 keep
     * it, while 3, 4, 7, 12 and 13 hide it.
     */
    private LinearLayout  mdeviceCanDoHideLayout;
    /**
     * Text list with dividers, used only by action 3, where updateCanDoVisibility decides which
     * rows stay. Every refresh with a nonzero action first hides it.
     */
    private LinearLayout mdeviceCanDoLayout;
    private TextView modifyPhoneText ,modifyPwdText ,manageOnlineDeviceText;
    /**
     * Area code and phone number, shown masked in several states and forwarded in Bundles to the
     * change-phone, modify-password, verify-device and account-protect pages. Either may be null
     * when the Bundle they were read from lacked the key.
     */
    private String areaCode;
    private String phoneNumber;

    @Override
    protected int getLayoutId()
    {
        return R.layout.psdk_primarydevice;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Must be stored before bindViews, which looks up every view through rootView.
        this.rootView = view;
        bindViews();

        // A saved state wins over the activity data, so a recreated page keeps the action it last
        // showed, including one set by a callback, such as 6 after an unbind.
        if (savedInstanceState != null)
        {
            pageAction = savedInstanceState.getInt(KEY_PAGE_ACTION);
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        } else {
            restoreFromActivityArgs();
        }
        // Draws the restored action. With action 14 this also starts a network load before the
        // theme is applied.
        refreshPageState();
        ThemeUtil.applyTheme(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onViewCreated, or a recreated page restores
        // the wrong values.
        outState.putInt(KEY_PAGE_ACTION, pageAction);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Each time the page is shown again, the activity data is re-read and replaces the current
        // action, then the page is redrawn. If the data is not a Bundle, the old fields stay and
        // are simply drawn again.
        if (hidden == false) {
            restoreFromActivityArgs();
            refreshPageState();
        }
    }

    private void setupHelpButton() {
        // The host must be a PhoneAccountActivity, or this cast throws. The help icon belongs to
        // the activity, so it is made visible and given its listener on every refresh.
        PhoneAccountActivity mActivity = (PhoneAccountActivity) activity;
        ImageView questionImage = mActivity.getQuestionImage();
        questionImage.setVisibility(View.VISIBLE);
        questionImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LoginHelper.openUrl("https://www.video.example/kszt/mainDevice.html");
            }
        });
    }

    /**
     * Looks up every view once from rootView. Each id must exist in the psdk_primarydevice layout;
     * otherwise the field is null and the first setVisibility or setText on it throws a
     * NullPointerException.
     */
    private void bindViews()
    {
        submitText = (TextView) rootView.findViewById(R.id.tv_submit);
        phoneLabelText = (TextView) rootView.findViewById(R.id.tv_shoujihao);
        primaryText1 = (TextView) rootView.findViewById(R.id.tv_primarydevice_text1);
        primaryText2 = (TextView) rootView.findViewById(R.id.tv_primarydevice_text2);
        removeText = (TextView) rootView.findViewById(R.id.tv_primarydevice_remove);
        bottomTipText = (TextView) rootView.findViewById(R.id.tv_tip_bottom);
        bottomUnbindLayout  = (LinearLayout) rootView.findViewById(R.id.ll_bottom_unbind_mdevice);
        mdeviceCanDoLayout = (LinearLayout) rootView.findViewById(R.id.ll_mdev_cando);
        modifyPhoneText  = (TextView) rootView.findViewById(R.id.tv_not_verify_modify_phone);
        modifyPwdText  = (TextView) rootView.findViewById(R.id.tv_not_verify_modify_pwd);
        manageOnlineDeviceText  = (TextView) rootView.findViewById(R.id.tv_manage_online_device);
        phoneDivider = rootView.findViewById(R.id.divi_below_phone);
        pwdDivider = rootView.findViewById(R.id.divi_below_pwd);
        deviceDivider = rootView.findViewById(R.id.divi_below_device);

        mdeviceCanDoHideLayout = (LinearLayout) rootView.findViewById(R.id.ll_mdevice_cando_hide);
        modPhoneText = (TextView) rootView.findViewById(R.id.tv_mod_phone);
        modPwdText = (TextView) rootView.findViewById(R.id.tv_mod_pwd);
        manageDeviceText = (TextView) rootView.findViewById(R.id.tv_manage_device);
        phoneImage = (ImageView) rootView.findViewById(R.id.img_phone);
        pwdImage = (ImageView) rootView.findViewById(R.id.img_pwd);
        manageDeviceImage = (ImageView) rootView.findViewById(R.id.ima_manage_device);
        attentionText  = (TextView) rootView.findViewById(R.id.tv_attention);
    }

    /**
     * Chooses the page action from the device info and opens this page with it, or stops with a
     * dialog. Unfinished operations are checked first by type, then the device status, then the
     * no-primary-device path. Example: unfinished type 3 with deviceStatus 1 gives 6; type 2 with
     * status 2 gives 13; no unfinished operation with status 2 gives 4. An unfinished operation of
     * any other type falls through to the status checks.
     */
    public static void openPrimaryDevicePage(final A_BaseUIPageActivity activity,@NonNull MdeviceInfo mdeviceInfo)
    {
        // A rooted device gets an error dialog and no navigation at all.
        if(PassportUtils.isDeviceRooted())
        {
            AccountDialogs.showErrorCodeDialog(activity,activity.getString(R.string.psdk_account_phonenumber_root),null,"");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("areaCode",mdeviceInfo.areaCode);
        // The phone comes from the logged-in account, not from mdeviceInfo, while the area code
        // comes from mdeviceInfo.
        bundle.putString("phoneNumber",PassportAccountInfo.getUserPhone());

        if(mdeviceInfo.unfinishedOperation != null && mdeviceInfo.unfinishedOperation.type == 1 ){
            bundle.putInt(KEY_PAGE_ACTION, 11);
        } else if (mdeviceInfo.unfinishedOperation != null && mdeviceInfo.unfinishedOperation.type == 2 ){
            // For operation types 2 and 3, deviceStatus 1 picks the state that offers a cancel
            // button (12 or 6). Any other status picks the state without one (13 or 7).
            if (mdeviceInfo.deviceStatus == 1) {
                bundle.putInt(KEY_PAGE_ACTION, 12);
            } else {
                bundle.putInt(KEY_PAGE_ACTION, 13);
            }
        } else if (mdeviceInfo.unfinishedOperation != null && mdeviceInfo.unfinishedOperation.type == 3 ){
            if (mdeviceInfo.deviceStatus == 1) {
                bundle.putInt(KEY_PAGE_ACTION, 6);
            } else {
                bundle.putInt(KEY_PAGE_ACTION, 7);
            }
        } else if(mdeviceInfo.deviceStatus == 1) {//是主设备
            bundle.putInt(KEY_PAGE_ACTION, 3);
        }
        else if(mdeviceInfo.deviceStatus == 2)//非主设备
        {
            bundle.putInt(KEY_PAGE_ACTION,4);
        }
        else//还没有主设备
        {
            // With no phone on the account, this branch shows a dialog whose confirm button leads
            // to the bind-phone page, and returns without opening this page. The cancel button has
            // no listener.
            if (TextUtils.isEmpty(PassportAccountInfo.getUserPhone()))
            {
                AccountDialogs.createTwoButtonDialog(activity, activity.getString(R.string.psdk_phone_my_account_primarydevice_onlybind),
                    activity.getString(R.string.psdk_btn_cancel), null,
                    activity.getString(R.string.psdk_phone_my_account_primarydevice_bindbtn),new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // A fresh Bundle carries only the bind flag; the area code and phone
                            // prepared for this page are not passed on.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isSetPrimaryDeviceToBind",true);
                            activity.navigateToPage(PhoneAccountActivity.PageType.BIND_PHONE_NUMBER.ordinal(),bundle);
                        }
                    });
                return;
            }

            // loginDeviceType 2 leads to action 5, and any other value leads to action 2. Each
            // path stores a different auth cookie in MdeviceManager, which setAsPrimaryDevice
            // later sends with checkMdeviceCondition.
            if(mdeviceInfo.loginDeviceType == 2)
            {
                MdeviceManager.getInstance().setAuthCookie("1");
                bundle.putInt(KEY_PAGE_ACTION, 5);
            }
            else
            {
                MdeviceManager.getInstance().setAuthCookie("2");
                bundle.putInt(KEY_PAGE_ACTION, 2);
            }
        }
        // Every branch that set an action reaches this line; only the root check and the no-phone
        // dialog return before it.
        activity.navigateToPage(PhoneAccountActivity.PageType.PRIMARYDEVICE.ordinal(),bundle);
    }

    private void refreshPageState() {

        // Runs even for action 0, so the help icon is set up on every refresh.
        setupHelpButton();

        // For 0 the views are left as they were, so a failed load keeps whatever the screen
        // already showed. Otherwise every shared view is reset to a baseline, because one set of
        // views serves all actions and each branch changes only what differs from it.
        if (pageAction == 0) {
            return;
        } else {
            // Baseline: the label, both text lines and the submit button are visible with empty
            // texts. The attention note and the text list are hidden, the icon row is fully shown,
            // and the remove link is visible inside a hidden bottom area.
            phoneLabelText.setVisibility(View.VISIBLE);
            phoneLabelText.setText(R.string.psdk_account_primarydevice_account);
            primaryText1.setVisibility(View.VISIBLE);
            primaryText1.setText(null);
            primaryText2.setVisibility(View.VISIBLE);
            primaryText2.setText(null);
            submitText.setVisibility(View.VISIBLE);
            submitText.setText(null);
            attentionText.setVisibility(View.GONE);
            mdeviceCanDoLayout.setVisibility(View.GONE);
            showAllManageViews();
            removeText.setVisibility(View.VISIBLE);
            bottomUnbindLayout.setVisibility(View.GONE);
        }

        // Any value without a case keeps just the baseline.
        switch(pageAction) {
            case 3:
                primaryText1.setText(R.string.psdk_account_primarydevice_your_mdevice);
                phoneLabelText.setText(R.string.psdk_account_primarydevice_account2);
                primaryText2.setText(maskPhoneNumber(areaCode, phoneNumber));

                // Action 3 swaps the submit button and icon row for the text list, whose rows are
                // chosen by updateCanDoVisibility.
                submitText.setVisibility(View.GONE);
                mdeviceCanDoHideLayout.setVisibility(View.GONE);
                updateCanDoVisibility();
                // Each row gets a click listener only when its own LoginHelper check passes. Row
                // visibility is decided separately in updateCanDoVisibility.
                if(LoginHelper.isMasterDeviceLoggedIn()){
                    modifyPhoneText.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isMdeviceChangePhone",true);
                            bundle.putString("areaCode",areaCode);
                            bundle.putString("phoneNumber",phoneNumber);
                            activity.navigateToPage(PhoneAccountActivity.PageType.CHANGE_PHONE.ordinal(),bundle);
                        }
                    });
                }
                if(LoginHelper.isMasterDeviceLoggedInWithAccountProtect()){
                    modifyPwdText.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            LoginManager.getInstance().setMdeviceVerified(true);//身份验证为主设备
                            Bundle bundle = new Bundle();
                            bundle.putString("areaCode",areaCode);
                            bundle.putString("phoneNumber",phoneNumber);
                            activity.navigateToPage(PhoneAccountActivity.PageType.MODIFY_PWD_APPLY.ordinal(),bundle);
                        }
                    });

                }
                // Managing online devices first loads the device list in bindActivity, and only
                // then opens the account-protect page.
                if(LoginHelper.isLoggedInWithEditPhone()){
                    manageOnlineDeviceText.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            bindActivity();
                        }
                    });
                }
                // Action 3 is the only state that shows the bottom area with its remove link.
                // Actions 4, 7, 12 and 13 show the same area with the link hidden and a tip in its
                // place.
                bottomUnbindLayout.setVisibility(View.VISIBLE);
                removeText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Confirmation comes first: OK runs unbindPrimaryDevice, and the cancel
                        // button has no listener.
                        AccountDialogs.createTwoButtonDialog(activity,getString(R.string.psdk_account_primarydevice_unbindtext)
                            , getString(R.string.psdk_btn_cancel), null,getString(R.string.psdk_btn_OK), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    unbindPrimaryDevice();
                                }
                            });

                    }
                });
                break;
            // Action 4 hides the number and turns the submit button into an account switch. The
            // switch calls logout before opening the phone login page.
            case 4:
                primaryText1.setText(R.string.psdk_account_primarydevice_device_is_other);
                phoneLabelText.setText(R.string.psdk_account_primarydevice_please_login);
                primaryText2.setVisibility(View.GONE);
                submitText.setText(R.string.psdk_account_primarydevice_chg_account);
                submitText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PassportManager.logout();

                        activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_PHONE.ordinal(),true,null);
                    }
                });
                mdeviceCanDoHideLayout.setVisibility(View.GONE);
                bottomUnbindLayout.setVisibility(View.VISIBLE);
                removeText.setVisibility(View.GONE);
                bottomTipText.setText(R.string.psdk_account_primarydevice_attention_unbind_mdevice);
                break;
            // Action 2 goes straight to setAsPrimaryDevice. Action 5 below first asks for
            // confirmation in a dialog and also reveals the attention note.
            case 2:
                primaryText1.setText(R.string.psdk_phone_my_account_primarydevice_notset);
                phoneLabelText.setText(R.string.psdk_account_primarydevice_account2);
                primaryText2.setText(maskPhoneNumber(areaCode, phoneNumber));
                submitText.setText(R.string.psdk_phone_my_account_primarydevice_set);
                submitText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setAsPrimaryDevice();
                    }
                });
                // Must run after the baseline reset, because showAllManageViews in that reset
                // would undo any trimming done earlier.
                adjustLayoutMargins();
                break;
            case 5:
                primaryText1.setText(R.string.psdk_account_primarydevice_one_device_account);
                phoneLabelText.setVisibility(View.GONE);
                primaryText2.setVisibility(View.GONE);
                submitText.setText(R.string.psdk_account_primarydevice_otherdeivceset);
                submitText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AccountDialogs.createTwoButtonDialog(activity,getString(R.string.psdk_account_primarydevice_otherdeivcetext),getString(R.string.psdk_btn_cancel), null,getString(R.string.psdk_account_primarydevice_otherdeivcetext_do), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                setAsPrimaryDevice();
                            }
                        });
                    }
                });
                adjustLayoutMargins();
                attentionText.setVisibility(View.VISIBLE);
                break;
            // Action 6 is also reached after a successful unbind. Its button cancels the pending
            // operation, and a successful cancel moves the page back to action 3.
            case 6:
                primaryText1.setText(R.string.psdk_account_primarydevice_unbinding_device);
                primaryText2.setText(maskPhoneNumber(areaCode, phoneNumber));

                submitText.setVisibility(View.VISIBLE);
                submitText.setText(R.string.psdk_account_primarydevice_cancel_op);
                submitText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDeviceOperation();
                    }
                });
                adjustLayoutMargins();
                attentionText.setVisibility(View.VISIBLE);
                break;
            // Actions 7 and 13 are the no-button counterparts of 6 and 12: the icon row gives way
            // to the bottom tip, and the remove link stays hidden.
            case 7:
                primaryText1.setText(R.string.psdk_account_primarydevice_unbinding_device);
                primaryText2.setText(maskPhoneNumber(areaCode, phoneNumber));

                submitText.setVisibility(View.GONE);
                mdeviceCanDoHideLayout.setVisibility(View.GONE);
                bottomUnbindLayout.setVisibility(View.VISIBLE);
                removeText.setVisibility(View.GONE);
                bottomTipText.setText(R.string.psdk_account_primarydevice_attention_unbind_mdevice);
                break;
            // Action 11 only reports the pending operation: no button, just the trimmed icon row
            // and the attention note.
            case 11:
                primaryText1.setText(R.string.psdk_account_primarydevice_settingthis_mdevice);
                primaryText2.setText(maskPhoneNumber(areaCode, phoneNumber));

                submitText.setVisibility(View.GONE);
                adjustLayoutMargins();
                attentionText.setVisibility(View.VISIBLE);
                break;
            case 12:
                primaryText1.setText(R.string.psdk_account_primarydevice_chg_bind_mdevice);
                primaryText2.setText(maskPhoneNumber(areaCode, phoneNumber));

                submitText.setText(R.string.psdk_account_primarydevice_cancel_op);
                submitText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        cancelDeviceOperation();
                    }
                });
                mdeviceCanDoHideLayout.setVisibility(View.GONE);
                bottomUnbindLayout.setVisibility(View.VISIBLE);
                removeText.setVisibility(View.GONE);
                bottomTipText.setText(R.string.psdk_account_primarydevice_attention_unbind_mdevice);
                break;
            case 13:
                primaryText1.setText(R.string.psdk_account_primarydevice_chg_bind_mdevice);
                primaryText2.setText(maskPhoneNumber(areaCode, phoneNumber));

                submitText.setVisibility(View.GONE);
                mdeviceCanDoHideLayout.setVisibility(View.GONE);
                bottomUnbindLayout.setVisibility(View.VISIBLE);
                removeText.setVisibility(View.GONE);
                bottomTipText.setText(R.string.psdk_account_primarydevice_attention_unbind_mdevice);
                break;
            // While loadMdeviceInfo runs, only the baseline is on screen; its result switches the
            // page to 3 or 0.
            case 14:
                loadMdeviceInfo();
                break;
        }
    }

    private void setAsPrimaryDevice()
    {
        // Repeats the root check from openPrimaryDevicePage, since this page can also be drawn
        // from saved state or activity data.
        if(PassportUtils.isDeviceRooted())
        {
            AccountDialogs.showErrorCodeDialog(activity, getString(R.string.psdk_account_phonenumber_root), null, "");
            return;
        }
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        // Sends the auth cookie stored in openPrimaryDevicePage with the condition check. Success
        // leads to VERIFY_DEVICE with isSetPrimaryDevice set and the current number.
        MdeviceRequests.checkMdeviceCondition(MdeviceManager.getInstance().getAuthCookie(), new ResponseCallback<Void>()
        {
            @Override
            public void onSuccess(Void aVoid)
            {
                // The response may arrive after the page is no longer added, so dismissing the bar
                // and navigating happen only while isAdded() holds.
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    Bundle bundle = new Bundle();
                    bundle.putString("phoneNumber",phoneNumber);
                    bundle.putString("areaCode",areaCode);
                    bundle.putBoolean("isSetPrimaryDevice",true);
                    activity.navigateToPage(PhoneAccountActivity.PageType.VERIFY_DEVICE.ordinal(), bundle);
                }
            }

            @Override
            public void onFailed(Object object)
            {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    // A String failure is taken as an error code for the error dialog. Null or any
                    // other object counts as a network failure and shows a toast.
                    // unbindPrimaryDevice and cancelDeviceOperation use the same split.
                    if(object != null && object instanceof String)
                    {
                        String code = (String) object;
                        AccountDialogs.showErrorCodeDialog(activity, code, null, "");
                    }
                    else
                    {
                        PassportManager.getToastHelper()
                                       .showToast(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                }
            }
        });

    }

    private void unbindPrimaryDevice() {
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        MdeviceRequests.unbindMdevice(new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    // The new state waits for the success dialog to be dismissed, so action 6
                    // appears only after the user closes the message.
                    AccountDialogs.showTitledDialog(activity,getString(R.string.psdk_account_primarydevice_unbindoktitle),getString(R.string.psdk_account_primarydevice_unbindoktext), new  DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            pageAction = 6;
                            refreshPageState();
                        }
                    });

                }
            }

            @Override
            public void onFailed(Object object)
            {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    if(object != null && object instanceof String)
                    {
                        String code = (String) object;
                        AccountDialogs.showErrorCodeDialog(activity, code, null, "");
                    }
                    else
                    {
                        PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                    }

                }
            }
        });
    }

    /**
     * Undoes the pending operation. Success returns to action 3 without reloading device info, so
     * the area code and phone stay as they were.
     */
    private void cancelDeviceOperation() {
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        MdeviceRequests.undoModifyMdevice(new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    pageAction = 3;
                    refreshPageState();
                }
            }

            @Override
            public void onFailed(Object object)
            {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    if(object != null && object instanceof String)
                    {
                        String code = (String) object;
                        AccountDialogs.showErrorCodeDialog(activity, code, null, "");
                    }
                    else
                    {
                        PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                    }

                }
            }
        });
    }

    /**
     * Every state that shows the number goes through this method, so all of them mask it the same
     * way.
     */
    private String maskPhoneNumber(String areaCode, String phone) {
        return MaskUtils.maskPhone(areaCode, phone);
    }

    /**
     * Expects a Bundle with the same keys that openPrimaryDevicePage writes. Anything else leaves
     * all three fields unchanged. A Bundle missing a key sets that field to null, or 0 for the
     * action.
     */
    private void restoreFromActivityArgs() {
        Object obj = activity.getData();
        if (obj != null && obj instanceof Bundle) {
            Bundle bundle = (Bundle) obj;
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            pageAction = bundle.getInt(KEY_PAGE_ACTION);
        }
    }

    /**
     * Fetches the online device list for the device-management row, caches it in MdeviceManager,
     * and opens the account-protect page with isNeedRefreshData set.
     */
    private void bindActivity()
    {
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        MdeviceRequests.getOnlineDevice(new ResponseCallback<OnlineDeviceInfo>()
        {
            @Override
            public void onSuccess(OnlineDeviceInfo onlineDeviceInfo)
            {
                // A null result goes through onFailed, so it ends with the same network toast.
                // Every failure here uses the toast, never the error-code dialog.
                if(onlineDeviceInfo == null)
                {
                    onFailed((Object) null);
                }
                else
                {
                    // Cached before the isAdded() check, so the shared manager is updated even
                    // when the page is gone.
                    MdeviceManager.getInstance().setOnlineDeviceInfo(onlineDeviceInfo);
                    if(isAdded()) {
                        activity.dismissLoadingBar();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isNeedRefreshData",true);
                        bundle.putString("areaCode",areaCode);
                        bundle.putString("phoneNumber",phoneNumber);
                        activity.navigateToPage(PhoneAccountActivity.PageType.ACCOUNT_PROTECT.ordinal(), bundle);
                    }
                }
            }

            @Override
            public void onFailed(Object object)
            {
                if(isAdded()) {
                    activity.dismissLoadingBar();
                    PassportManager.getToastHelper().showToast(activity, getString(R.string.psdk_tips_network_fail_and_try));
                }
            }
        });
    }

    /**
     * Undoes any hiding done by adjustLayoutMargins on an earlier refresh, so each action starts
     * from a full icon row.
     */
    private void showAllManageViews()
    {
        mdeviceCanDoHideLayout.setVisibility(View.VISIBLE);
        modPhoneText.setVisibility(View.VISIBLE);
        modPwdText.setVisibility(View.VISIBLE);
        manageDeviceText.setVisibility(View.VISIBLE);
        phoneImage.setVisibility(View.VISIBLE);
        pwdImage.setVisibility(View.VISIBLE);
        manageDeviceImage.setVisibility(View.VISIBLE);
    }

    /**
     * Hides each shortcut whose switch is off. Master device controls phone, account protect
     * controls password, edit phone controls device management. The first shortcut still shown gets
     * a zero left margin. For example, with only edit phone and account protect on, the phone item
     * is hidden and the password item loses its margin. With none of the three on, the row is hidden.
     */
    private void adjustLayoutMargins()
    {
        //设置margin
        if(LoginHelper.isLoggedInWithEditPhone() || LoginHelper.isLoggedInWithMasterDevice() || LoginHelper.isLoggedInWithAccountProtect())
        {
            // Worked case: master device and account protect off, edit phone on. Both flags stay
            // false, phone and password are hidden, and the device item's left margin becomes 0.
            boolean hasLeftPhone = false;
            boolean hasLeftPwd = false;
            if (!LoginHelper.isLoggedInWithMasterDevice()) {
                modPhoneText.setVisibility(View.GONE);
                phoneImage.setVisibility(View.GONE);
            } else {
                hasLeftPhone = true;
            }
            if (!LoginHelper.isLoggedInWithAccountProtect()) {
                modPwdText.setVisibility(View.GONE);
                pwdImage.setVisibility(View.GONE);
            } else {
                if (!hasLeftPhone) {
                    // These casts assume the icons and texts sit directly in a RelativeLayout; any
                    // other parent makes them throw.
                    RelativeLayout.LayoutParams manageimageParams = (RelativeLayout.LayoutParams) pwdImage.getLayoutParams();
                    manageimageParams.leftMargin = 0;
                    pwdImage.setLayoutParams(manageimageParams);

                    RelativeLayout.LayoutParams managetextParams = (RelativeLayout.LayoutParams) modPwdText.getLayoutParams();
                    managetextParams.leftMargin = 0;
                    modPwdText.setLayoutParams(managetextParams);
                }
                hasLeftPwd = true;
            }
            if(!LoginHelper.isLoggedInWithEditPhone())
            {
                manageDeviceText.setVisibility(View.GONE);
                manageDeviceImage.setVisibility(View.GONE);
            } else {
                if (!hasLeftPhone && !hasLeftPwd) {
                    RelativeLayout.LayoutParams manageimageParams = (RelativeLayout.LayoutParams) manageDeviceImage.getLayoutParams();
                    manageimageParams.leftMargin = 0;
                    manageDeviceImage.setLayoutParams(manageimageParams);

                    RelativeLayout.LayoutParams managetextParams = (RelativeLayout.LayoutParams) manageDeviceText.getLayoutParams();
                    managetextParams.leftMargin = 0;
                    manageDeviceText.setLayoutParams(managetextParams);
                }
            }
        }
        else
        {
            mdeviceCanDoHideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same switch-to-row mapping as adjustLayoutMargins, applied to the list layout used by action
     * 3. Each hidden row takes its divider with it.
     */
    private void updateCanDoVisibility(){
        if(LoginHelper.isLoggedInWithEditPhone() || LoginHelper.isLoggedInWithMasterDevice() || LoginHelper.isLoggedInWithAccountProtect())
        {
            mdeviceCanDoLayout.setVisibility(View.VISIBLE);
            if (!LoginHelper.isLoggedInWithMasterDevice()) {
                modifyPhoneText.setVisibility(View.GONE);
                phoneDivider.setVisibility(View.GONE);
            }
            if (!LoginHelper.isLoggedInWithAccountProtect()) {
                modifyPwdText.setVisibility(View.GONE);
                pwdDivider.setVisibility(View.GONE);
            }
            if(!LoginHelper.isLoggedInWithEditPhone()) {
                manageOnlineDeviceText.setVisibility(View.GONE);
                deviceDivider.setVisibility(View.GONE);
            }

        }
        else
        {
            mdeviceCanDoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used by action 14. It loads the device info, stores it in MdeviceManager, and redraws as
     * action 3, taking the area code from the response and the phone from the logged-in account,
     * the same sources openPrimaryDevicePage uses. Any failure, including a null result, shows a
     * toast and sets action 0.
     */
    private void loadMdeviceInfo() {
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        MdeviceRequests.getMdeviceInfo(
                new ResponseCallback<MdeviceInfo>()
                {
                    @Override
                    public void onSuccess(MdeviceInfo mdeviceInfo)
                    {
                        if(mdeviceInfo == null)
                        {
                            onFailed((Object)null);
                        }
                        else
                        {
                            // Stored before the isAdded() check, so the manager keeps the info
                            // even when the page is gone.
                            MdeviceManager.getInstance().setMdeviceInfo(mdeviceInfo);
                            if (isAdded()) {
                                activity.dismissLoadingBar();
                                areaCode = mdeviceInfo.areaCode;
                                phoneNumber = PassportAccountInfo.getUserPhone();
                                pageAction = 3;
                                refreshPageState();
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object object)
                    {
                        if (isAdded()) {
                            activity.dismissLoadingBar();
                            PassportManager.getToastHelper().showToast(activity,R.string.psdk_tips_network_fail_and_try);
                            // Action 0 makes refreshPageState stop after the help button, leaving
                            // the baseline drawn for action 14 on screen.
                            pageAction = 0;
                            refreshPageState();
                        }
                    }
            });
    }
}
