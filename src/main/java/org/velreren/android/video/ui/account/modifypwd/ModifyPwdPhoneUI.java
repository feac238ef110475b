/*
 * Shows the phone number that will receive the password-reset SMS. When the account has no bound
 * phone with an area code, the phone input and region controls stay for the user to fill in. An
 * inspect flag comes from the activity's data bundle on first creation, or from saved state after
 * recreation, and is written back under the same key when state is saved. The submit button sends
 * the SMS through the inherited sendSmsCode when the flag is set, and through resendSmsCode
 * otherwise.
 */
package org.velreren.android.video.ui.account.modifypwd;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.utils.PassportStatistics;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.MaskUtils;
import org.velreren.android.video.ui.account.register.AbsGetSmsCodeUI;

/**
 * 显示接收修改密码短信的手机号码，由用户点击按钮发送短信<br>
 * 如果没有绑定手机号，要求输入国际区号和手机号码
 */
public class ModifyPwdPhoneUI extends AbsGetSmsCodeUI {

    private TextView modifyPwdPhoneText;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_get_sms_code;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        this.contentView = contentView;
        // Null saved state means a fresh creation, so the flag comes from the activity data.
        // Otherwise it is restored so it survives recreation.
        if (savedInstanceState == null) {
            restoreInspectFlag();
        } else {
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
        }
        initViews();
        // Runs after initViews, so the views it touches already exist.
        loadSavedRegion();
        LoginHelper.showSoftKeyboard(phoneEditText, activity);
        onPageShown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onViewCreated reads back on recreation.
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
    }

    private void restoreInspectFlag() {
        Object data = activity.getData();
        // Data that is not a Bundle leaves inspectFlag at its current value.
        if (data != null && data instanceof Bundle) {
            inspectFlag = ((Bundle) data).getBoolean("KEY_INSPECT_FLAG");
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        modifyPwdPhoneText = (TextView) contentView
                .findViewById(R.id.tv_modifypwd_phone);
        String phoneNumber = PassportAccountInfo.getUserPhone();
        String phoneAreaCode = PassportAccountInfo.getAreaCode();
        // With a bound phone, the whole input row is hidden and the masked number is shown
        // instead. Submit is enabled right away because nothing needs typing.
        if(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(phoneAreaCode)) {
            modifyPwdPhoneText.setVisibility(View.VISIBLE);
            phoneEditText.setVisibility(View.GONE);
            regionText.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            phoneEditText.setVisibility(View.GONE);
            contentView.findViewById(R.id.line_phone).setVisibility(View.GONE);
            phoneNumber = MaskUtils.maskPhone(phoneAreaCode, phoneNumber);
            String phoneInfo = String.format(getString(R.string.psdk_modify_pwd_phone_bind), phoneNumber);
            // Html.fromHtml renders any markup contained in the formatted resource string.
            modifyPwdPhoneText.setText(Html.fromHtml(phoneInfo));
            submitButton.setEnabled(true);
        } 
        // setOnClickListener replaces any listener already set on submitButton, including one set
        // in super.initViews.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportStatistics.sendClick("get_sms", getPingbackName());
                if(inspectFlag) {
                    sendSmsCode();
                } else {
                    resendSmsCode();
                }
            }
        });
    }

    @Override
    protected String getPhoneNumber() {
        String phoneNumber = PassportAccountInfo.getUserPhone();
        // Falls back to the superclass's value when the account has no bound phone, which is the
        // case where the input row stays visible.
        return TextUtils.isEmpty(phoneNumber) ? super.getPhoneNumber() : phoneNumber;
    }
    
    @Override
    protected int getPageAction() {
    	return 8;
    }

    @Override
    protected String getPingbackName(){
        return "al_findpwd_phone";
    }
	
	@Override
    protected String bindActivity() {
    	return "ModifyPwdPhoneUI";
	}
}
