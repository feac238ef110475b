/*
 * Shows the entry page for changing the password, where the user picks whether the reset code
 * arrives by SMS to the bound phone or by email. Once the view is created, the buttons and hint
 * text are bound first, then labelled with the account's masked phone and email. On each start, a
 * modify-password call origin of 5 triggers an account-protect check that may jump straight to the
 * apply page. Clicks lead to binding a phone, entering a phone, sending the SMS through the
 * inherited resend flow, or opening the email page.
 */
package org.velreren.android.video.ui.account.modifypwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.MaskUtils;
import org.velreren.android.video.ui.account.register.AbsGetSmsCodeUI;

/**
 * 选择用手机接收修改密码短信或用邮箱接收修改密码邮件
 */
public class ModifyPwdEntranceUI extends AbsGetSmsCodeUI implements View.OnClickListener {

    /**
     * Second choice button, wired to the email route; submitButton from the superclass is the SMS
     * route.
     */
    private TextView emailButton;
    private TextView modifyPwdText;
    @Override
    protected String bindActivity() {
    	return "ModifyPwdEntranceUI";
	}


    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modifypwd_entrance;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // Must be stored before bindViews, which looks up every view through contentView.
        this.contentView = contentView;
        // bindViews has to run before fillAccountInfo, because fillAccountInfo writes labels into
        // submitButton and emailButton.
        bindViews();
        fillAccountInfo();
        onPageShown();
    }

    private void fillAccountInfo() {
        // Assigns the inherited phoneNumber and areaCode fields from the logged-in account info.
        phoneNumber = PassportAccountInfo.getUserPhone();
        areaCode = PassportAccountInfo.getAreaCode();
        String email = PassportAccountInfo.getUserEmail();
        // The phone label is replaced only when both number and area code are present; otherwise
        // the layout's default text stays.
        if(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(areaCode)) {
            String maskedPhone = MaskUtils.maskPhone(areaCode, phoneNumber);
            submitButton.setText(String.format(getString(R.string.psdk_modify_pwd_entrance_phone_full), maskedPhone));
        }
        if (!TextUtils.isEmpty(email)) {
            email = MaskUtils.maskEmail(email);
            emailButton.setText(String.format(getString(R.string.psdk_modify_pwd_entrance_email_full), email));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the origin value 5 triggers this check. The loading bar is dismissed on both
        // branches because the check returns synchronously.
        if(MdeviceManager.getInstance().getModifyPwdCall().from == 5) {
            activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
            if(LoginHelper.isMasterDeviceLoggedInWithAccountProtect()) {
                activity.dismissLoadingBar();
                activity.navigateToPage(PhoneAccountActivity.PageType.MODIFY_PWD_APPLY.ordinal(), true, null);
            } else {
                activity.dismissLoadingBar();
            }
        }
        // All three views are made visible on every start, whichever branch ran above.
        submitButton.setVisibility(View.VISIBLE);
        emailButton.setVisibility(View.VISIBLE);
        modifyPwdText.setVisibility(View.VISIBLE);
    }
    
    private void bindViews() {
        submitButton = (TextView)contentView.findViewById(R.id.tv_submit);
        emailButton = (TextView)contentView.findViewById(R.id.tv_submit2);
        modifyPwdText = (TextView)contentView.findViewById(R.id.tv_modifypwd_text);
        submitButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_submit) {//发送短信按钮
                PassportStatistics.sendClick("psprt_go2sms", getPingbackName());
                // A logged-in account with no phone goes to phone binding. No phone or no area
                // code otherwise goes to manual phone entry. With both present, the SMS is sent
                // directly.
                if(PassportManager.isLogin() && TextUtils.isEmpty(PassportAccountInfo.getUserPhone())) {
                    activity.showPage(PhoneAccountActivity.PageType.BIND_PHONE_NUMBER.ordinal());
                } else if(TextUtils.isEmpty(PassportAccountInfo.getUserPhone()) || TextUtils.isEmpty(PassportAccountInfo.getAreaCode())) {
                    activity.showPage(PhoneAccountActivity.PageType.MODIFY_PWD_PHONE.ordinal());
                } else {
                    resendSmsCode();
                }
        } else if (viewId == R.id.tv_submit2) {//发送邮件按钮
                PassportStatistics.sendClick("psprt_go2mil", getPingbackName());
                // Only logged-in users with an unactivated email see the error dialog; logged-out
                // users always reach the email page.
                if (PassportManager.isLogin() && !PassportAccountInfo.isEmailActivated()) {
                    AccountDialogs.showErrorCodeDialog(activity, getString(R.string.psdk_modify_pwd_entrance_noemail), null, "");
                } else {
                    activity.showPage(PhoneAccountActivity.PageType.MODIFY_PWD_EMAIL.ordinal());
                }
        }
    }

    @Override
    protected String getPhoneNumber() {
        // Reads the number fresh from account info instead of using the phoneNumber field set in
        // fillAccountInfo.
        return PassportAccountInfo.getUserPhone();
    }

    @Override
    protected int getPageAction() {
        return 8;
    }

	@Override
    protected String getPingbackName(){
	        return "al_findpwd";
    }
}
