/*
 * Shows a verification QR code, building on the QR login page with QR type 2. The area code, area
 * name, number and security flag are restored from saved state or read from the activity data. The
 * QR auth key and token are then taken from the login manager before initViews runs. The security
 * flag changes the title and tip text and hides the where and what links. The SMS button leads
 * either to SMS login with the stored number or to the device-verification page as a non-primary
 * device.
 */
package org.velreren.android.video.ui.account.verify;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login.LoginByQRCodeUI;
import org.velreren.android.video.ui.account.login2.LoginHelper;

public class PhoneVerifyQRCodeUI extends LoginByQRCodeUI implements OnClickListener {
    private boolean security;
    private String phoneNumber;
    private String areaCode;
    private String areaName;

    @Override
    protected int getQrType() {
        return 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verify_qr;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set first because initViews looks up every view in it.
        this.contentView = view;

        if (savedInstanceState != null) {
            areaCode = savedInstanceState.getString("areaCode");
            areaName = savedInstanceState.getString("areaName");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            security = savedInstanceState.getBoolean("security");
        } else {
            readArguments();
        }

        // The key and token come from the login manager, not from the arguments, and the token
        // field receives its phone number. Both are set before initViews, which formats qrAuthKey
        // into the tip text outside security mode.
        qrAuthKey = LoginManager.getInstance().getAuthKey();
        qrToken = LoginManager.getInstance().getPhoneNumber();

        initViews();

        onPageShown();
    }

    private void readArguments() {
        Object data = activity.getData();
        if (data != null && data instanceof Bundle) {
            Bundle args = (Bundle) data;

            areaCode = args.getString("areaCode");
            areaName = args.getString("areaName");
            phoneNumber = args.getString("phoneNumber");
            security = args.getBoolean("security");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("areaCode", areaCode);
        outState.putString("areaName", areaName);
        outState.putString("phoneNumber", phoneNumber);
        outState.putBoolean("security", security);
    }

    @Override
    public void initViews() {
        super.initViews();

        TextView tipText = (TextView) contentView.findViewById(R.id.tv_qrverify_text);
        // Only when the manufacturer and model, joined by a hyphen, equal this string is the tip's
        // top margin set to 90; layout-param margins are in raw pixels.
        if ("H60-L03".equals(Build.MANUFACTURER + "-" + Build.MODEL)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipText.getLayoutParams();
            layoutParams.topMargin = 90;
            tipText.setLayoutParams(layoutParams);
        }
        // Security mode uses the security title, but only when the host is a PhoneAccountActivity,
        // and it replaces the key-based tip with a fixed one.
        if (security) {
            if (activity instanceof PhoneAccountActivity) {
                ((PhoneAccountActivity) activity).setTitleText(R.string.psdk_verify_security_title);
            }
            tipText.setText(R.string.psdk_verify_security_tip_qr);

            // The hidden where and what links still get click listeners below, but as GONE views
            // they cannot be tapped.
            contentView.findViewById(R.id.tv_qrverify_where).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_qrverify_what).setVisibility(View.GONE);
            contentView.findViewById(R.id.line_qrverify_where).setVisibility(View.GONE);
            contentView.findViewById(R.id.line_qrverify_what).setVisibility(View.GONE);
        } else {
            tipText.setText(String.format(getString(R.string.psdk_account_verify_qr_login_text), qrAuthKey));
        }

        TextView loginSmsButton = (TextView) contentView.findViewById(R.id.tv_qrverify_smslogin);
        loginSmsButton.setOnClickListener(this);

        View whatButton = contentView.findViewById(R.id.tv_qrverify_what);
        whatButton.setOnClickListener(this);

        View helpButton = contentView.findViewById(R.id.tv_qrverify_help);
        helpButton.setOnClickListener(this);

        View whereButton = contentView.findViewById(R.id.tv_qrverify_where);
        whereButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The what and where links open fixed pages through LoginHelper and help opens feedback;
        // each logs its own event first.
        if (id == R.id.tv_qrverify_what) {
            PassportStatistics.sendEvent("psprt_whtsmasterdev", getPingbackName());
            LoginHelper.openUrl("https://www.video-portal.example/kszt/mainDevice.html");
        } else if (id == R.id.tv_qrverify_help) {
            PassportStatistics.sendEvent("psprt_help", getPingbackName());
            PassportManager.getFeedbackHelper().openFeedback(activity);
        } else if (id == R.id.tv_qrverify_where) {
            PassportStatistics.sendEvent("psprt_fndscan", getPingbackName());
            LoginHelper.openUrl("http://www.video-portal.example/kszt/saoyisao.html");
        } else if (id == R.id.tv_qrverify_smslogin) {
            // In security mode the stored area code, name and number go to SMS login without a
            // statistics event. Otherwise an event is logged and the device page opens with
            // isSetPrimaryDevice false, so that page reports page action 3.
            if (security) {
                Bundle bundle = new Bundle();
                bundle.putString("areaCode", areaCode);
                bundle.putString("areaName", areaName);
                bundle.putString("phoneNumber", phoneNumber);
                activity.navigateToPage(PhoneAccountActivity.PageType.LOGIN_SMS.ordinal(), bundle);
            } else {
                PassportStatistics.sendEvent("psprt_go2sl", getPingbackName());
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSetPrimaryDevice", false);
                activity.navigateToPage(PhoneAccountActivity.PageType.VERIFY_DEVICE.ordinal(), bundle);
            }
        }
    }

    @Override
    protected String bindActivity() {
        return "PhoneVerifyQRCodeUI";
    }

    @Override
    public String getPingbackName() {
        return "psprt_xsbqr";
    }
}
