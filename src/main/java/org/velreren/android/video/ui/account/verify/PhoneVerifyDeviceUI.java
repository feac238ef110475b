/*
 * Asks the user to verify a new device by phone. It shows the masked number and, on submit, either
 * sends an SMS code through the base class or, when the over-limit flag is set, offers to switch
 * to the upstream SMS page. The area code, number and primary-device flag come from saved state on
 * recreation and from the activity data otherwise, and onSaveInstanceState writes them back. The
 * appeal button shows a notice, sends a transition action or opens feedback, depending on device
 * support and the appeal switch.
 */
package org.velreren.android.video.ui.account.verify;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.interflow.InterflowHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.MaskUtils;
import org.velreren.android.video.ui.account.register.AbsGetSmsCodeUI;

public class PhoneVerifyDeviceUI extends AbsGetSmsCodeUI implements OnClickListener {
    private TextView promptView;
    private TextView deviceTipView;
    private TextView appealButton;
    private TextView newDeviceMsgView;

    /**
     * Controls the extra must-verify message and getPageAction. It is false when neither saved
     * state nor the data bundle supplies it.
     */
    private boolean isSetPrimaryDevice;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verify_device;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.contentView = view;
        // Saved state takes priority, so a recreated page keeps its own values instead of reading
        // the activity data again.
        if (savedInstanceState != null) {
            areaCode = savedInstanceState.getString("areaCode");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            isSetPrimaryDevice = savedInstanceState.getBoolean("isSetPrimaryDevice");
        } else {
            readArguments();
        }

        // Views must be bound before fillViews sets text on them.
        initDeviceViews();

        fillViews();

        onPageShown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("areaCode", areaCode);
        outState.putString("phoneNumber", phoneNumber);
        outState.putBoolean("isSetPrimaryDevice", isSetPrimaryDevice);
    }

    private void fillViews() {
        // Empty values fall back to the login manager, so the masked text and getPhoneNumber use
        // the stored account number when no argument supplied one.
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = LoginManager.getInstance().getPhoneNumber();
        }
        if (TextUtils.isEmpty(areaCode)) {
            areaCode = LoginManager.getInstance().getAreaCode();
        }

        promptView.setText(getString(R.string.psdk_account_verify_phone));
        deviceTipView.setText(getMaskedPhone());

        if (isSetPrimaryDevice) {
            newDeviceMsgView.setText(R.string.psdk_phone_my_account_primarydevice_mustverify);
        }
    }

    private String getMaskedPhone() {
        return MaskUtils.maskPhone(areaCode, phoneNumber);
    }

    private void initDeviceViews() {
        submitButton = (TextView) contentView.findViewById(R.id.tv_submit);
        appealButton = (TextView) contentView.findViewById(R.id.tv_submit2);
        newDeviceMsgView = (TextView) contentView.findViewById(R.id.tv_newdevice_msg);
        promptView = (TextView) contentView.findViewById(R.id.tv_prompt2);
        deviceTipView = (TextView) contentView.findViewById(R.id.tv_prompt3);

        submitButton.setOnClickListener(this);
        appealButton.setOnClickListener(this);
    }

    /**
     * Gives the base class the number resolved in fillViews, including the login-manager fallback.
     */
    @Override
    protected String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            PassportStatistics.sendEvent("xsb_yzsjh_yz", getPingbackName());
            // When the over-limit flag is set, no SMS is sent; the user chooses between cancel and
            // the upstream SMS page instead.
            if(LoginManager.getInstance().isSmsOverLimit()){
                PassportStatistics.sendEvent("psprt_xsbgo2upsms");

                AccountDialogs.createTwoButtonDialog(activity, getString(R.string.psdk_sms_over_limit_device_tip), getString(R.string.psdk_btn_cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportStatistics.sendEvent("psprt_cncl", "psprt_xsbgo2upsms");
                    }
                }, getString(R.string.psdk_sms_btn_sms_up_2), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportStatistics.sendEvent("xsb_go2upsms", "psprt_xsbgo2upsms");

                        Bundle bundle = new Bundle();
                        bundle.putString("phoneNumber", phoneNumber);
                        bundle.putString("areaCode", areaCode);
                        // The upstream SMS page uses this page's own page action.
                        bundle.putInt("page_action_upsms", getPageAction());
                        // Clears the flag before navigating, so a later submit tap here sends a
                        // normal SMS unless the flag is set again elsewhere.
                        LoginManager.getInstance().setSmsLimitFlag(false);
                        activity.navigateToPage(PhoneAccountActivity.PageType.VERIFY_UP_SMS.ordinal(), bundle);
                    }
                });
            } else {
                resendSmsCode();
            }
        } else if (id == R.id.tv_submit2) {
            PassportStatistics.sendEvent("psprt_appeal", getPingbackName());

            // True when either the interflow app check or the device-support check passes; the
            // notice is shown only when both fail.
            boolean isAppInstalled = InterflowHelper.isAppInstalled(activity)
                    || PassportUtils.isDeviceSupported(activity);
            if (!isAppInstalled) {
                AccountDialogs.showOkDialog(activity, getString(R.string.psdk_phone_my_account_no_sms_tip),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
            } else {
                // With the appeal switch on, a transition action is sent instead of opening feedback.
                if (LoginHelper.isAppealSysOpen()) {
                    LoginHelper.sendTransitionAction();
                } else {
                    PassportStatistics.sendEvent("psprt_go2feedback", getPingbackName());
                    PassportManager.getFeedbackHelper().openFeedback(activity);
                }
            }
        }
    }

    @Override
    protected String getPingbackName() {
        return "xsb_yzsjh";
    }

    @Override
    protected String bindActivity() {
        return "PhoneVerifyDeviceUI";
    }

    @Override
    protected int getPageAction() {
        // Example: a primary-device flow reports 6 and an ordinary new-device flow reports 3.
        return isSetPrimaryDevice ? 6 : 3;
    }

    private void readArguments() {
        Object data = activity.getData();
        // Only a Bundle payload is read; otherwise every field keeps its default (null, null,
        // false).
        if (data != null && data instanceof Bundle) {
            Bundle args = (Bundle) data;

            areaCode = args.getString("areaCode");
            phoneNumber = args.getString("phoneNumber");
            isSetPrimaryDevice = args.getBoolean("isSetPrimaryDevice");
        }
    }
}
