/*
 * Base for password-changing pages that checks a typed password and shows its strength as three
 * bars plus a tip text. Subclasses call bindViews to look up those views in contentView before any
 * strength call. They then use validatePassword for the rule message, and setStrengthLevel or
 * updateStrengthBars to draw a level from 0 to 3.
 */
package org.velreren.android.video.ui.account.modifypwd;

import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.account.PasswordChecker;
import com.iqiyi.passportsdk.utils.PassportStatistics;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;

/**
 * 包含提示密码强度的view
 */
public abstract class AbsModifyPwdUI extends AccountBaseUIPage {
    protected TextView strengthTipsText;
    protected View strengthBar1, strengthBar2, strengthBar3;



    /**
     * Must run after contentView is set and before any strength method, since those dereference
     * these fields without null checks.
     */
    public void bindViews() {
        strengthTipsText = (TextView) contentView.findViewById(R.id.tv_strength_tips);
        strengthBar1 = contentView.findViewById(R.id.view1);
        strengthBar2 = contentView.findViewById(R.id.view2);
        strengthBar3 = contentView.findViewById(R.id.view3);
    }

    /**
     * 根据level值设置密码强度
     *
     * @param level 0， 1， 2， 3
     */
    protected void setStrengthLevel(int level) {
        // Always updates the tip text as well; call updateStrengthBars with false to change only
        // the bars.
        updateStrengthBars(level, true);
    }

    /**
     * 输入密码检测
     *
     * @param pwdString 密码字符串
     * @return 不合法时的提示文字，合法时为null
     */
    protected String validatePassword(String pwdString) {
        // 是否只包含有效字符
        String toastStr = null;
        // Checks run in order and stop at the first failure, so only one message and one pingback
        // are produced; a password with invalid characters and a bad length reports only the
        // characters.
        if (!PasswordChecker.hasOnlyValidChars(pwdString)) {
            toastStr = activity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_invalid);
            PassportStatistics.sendPingback("psprt_mimabaohanwuxiaozifu", getPingbackName());
        } else if (!PasswordChecker.isLengthInRange(8, 20, pwdString)) {
            // 密码长度是否合法
            toastStr = activity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_too_short);
            PassportStatistics.sendPingback("psprt_mimachangduyingweibadaoershigezifu", getPingbackName());
        } else if (!PasswordChecker.hasTwoCharTypes(pwdString)) {
            // 密码是否包含两种以上类型
            toastStr = activity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_hint);
            PassportStatistics.sendPingback("psprt_mimayingweizimushuzizifuzhongdeliangzhong", getPingbackName());
        }
        // Null means all three checks passed and the password may be used.
        return toastStr;
    }

    /**
     * 可以使用此方法直接设置级别
     * @param level 0， 1， 2， 3
     * @param bText 是否同时更新提示文字
     */
    protected void updateStrengthBars(int level, boolean bText) {
        // Level N draws the first N bars with the normal drawable and the rest with the plain one;
        // for example, 2 fills bars 1 and 2 and leaves bar 3 plain. Values outside 0 to 3 match no
        // case and leave bars and text unchanged.
        switch (level) {
            case 0:
                strengthBar1.setBackgroundResource(R.drawable.psdk_shape_pwd_strength);
                strengthBar2.setBackgroundResource(R.drawable.psdk_shape_pwd_strength);
                strengthBar3.setBackgroundResource(R.drawable.psdk_shape_pwd_strength);
                if (bText) {
                    strengthTipsText.setText(R.string.psdk_phone_my_account_strenth0);
                }
                break;
            case 1:
                strengthBar1.setBackgroundResource(R.drawable.psdk_shape_pwd_strength_normal);
                strengthBar2.setBackgroundResource(R.drawable.psdk_shape_pwd_strength);
                strengthBar3.setBackgroundResource(R.drawable.psdk_shape_pwd_strength);
                if (bText) {
                    strengthTipsText.setText(R.string.psdk_phone_my_account_strenth1);
                }
                break;
            case 2:
                strengthBar1.setBackgroundResource(R.drawable.psdk_shape_pwd_strength_normal);
                strengthBar2.setBackgroundResource(R.drawable.psdk_shape_pwd_strength_normal);
                strengthBar3.setBackgroundResource(R.drawable.psdk_shape_pwd_strength);
                if (bText) {
                    strengthTipsText.setText(R.string.psdk_phone_my_account_strenth2);
                }
                break;
            case 3:
                strengthBar1.setBackgroundResource(R.drawable.psdk_shape_pwd_strength_normal);
                strengthBar2.setBackgroundResource(R.drawable.psdk_shape_pwd_strength_normal);
                strengthBar3.setBackgroundResource(R.drawable.psdk_shape_pwd_strength_normal);
                if (bText) {
                    strengthTipsText.setText(R.string.psdk_phone_my_account_strenth3);
                }
                break;
        }
    }

}
