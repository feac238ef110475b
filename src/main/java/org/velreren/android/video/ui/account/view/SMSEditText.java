/*
 * Edit field for SMS codes that takes over the paste action. At construction it finds the verify
 * screen on display, either the current page of a page activity or a fragment tagged
 * "LiteSmsVerifyUI". A paste of digits only is then handed to that screen, which fills in the
 * code.
 */
package org.velreren.android.video.ui.account.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;

import com.iqiyi.passportsdk.utils.PassportLog;

import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteSmsVerifyUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifySmsCodeUI;

/**
 * passport 粘贴验证码自动填入
 */
public class SMSEditText extends PEditText {
    /**
     * At most one of these two hosts is set, because bindHost checks the two activity types in
     * separate branches.
     */
    private PhoneVerifySmsCodeUI verifyUi;
    private LiteSmsVerifyUI liteVerifyUi;
    private Context context;

    public SMSEditText(Context context) {
        super(context);
        this.context = context;
        bindHost(context);
    }

    public SMSEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        bindHost(context);
    }

    /**
     * Runs once, from the constructor, so it binds whatever page or fragment is current when the
     * view is created; a later screen change does not rebind it.
     */
    private void bindHost(Context context) {
        if(context instanceof A_BaseUIPageActivity){
            A_BaseUIPage topPage = ((A_BaseUIPageActivity) context).getCurrentPage();
            if(topPage!=null && topPage instanceof PhoneVerifySmsCodeUI){
                verifyUi = (PhoneVerifySmsCodeUI)topPage;
            }
        }else if(context instanceof LiteAccountActivity){
            Fragment fragment = ((LiteAccountActivity) context).getSupportFragmentManager().findFragmentByTag("LiteSmsVerifyUI");
            if(fragment!=null && fragment instanceof LiteSmsVerifyUI){
                liteVerifyUi = (LiteSmsVerifyUI) fragment;
            }
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager.hasPrimaryClip()) {
                try {
                    android.content.ClipData clipData = manager.getPrimaryClip();
                    if (clipData == null || clipData.getItemCount() <= 0) {
                        return false;
                    }
                    ClipData.Item item = clipData.getItemAt(0);
                    // coerceToText turns a non-text clip item, such as a URI, into text; the clip
                    // is read only when a paste is requested.
                    String code = item.coerceToText(context).toString();
                    // Only the length is logged, never the pasted code itself.
                    PassportLog.debug("SMSEditText", "pasted length: " + code.length());

                    //粘贴内容只能是数字且不为空
                    if(code.matches("[0-9]*")&&code!=null&&code.length()>0) {
                        //这里返回代替系统的处理
                        //将已获取的验证码code显示到输入框中
                        if (verifyUi != null) {
                            verifyUi.showMessage(code);
                        }
                        if(liteVerifyUi!=null){
                            liteVerifyUi.fillCode(code);
                        }
                        //表示事件已处理消耗掉不需要继续往下传递了
                        return true;
                    }
                } catch (Exception e) {

                }
            }
        }
        return false;
    }
}
