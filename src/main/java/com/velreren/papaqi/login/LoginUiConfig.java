/*
 * Configures the passport SDK's login screens for this app. Device and account-protection switches
 * are forwarded to MdeviceSwitches on each call, and login methods and screen features get fixed
 * answers. Colours are read from the static fields of LoginColors at the moment they are asked
 * for, and the logo is loaded from the app's drawable resources. Because nothing is cached here, a
 * change to LoginColors or to MdeviceSwitches shows in the next answer given to the SDK.
 */
package com.velreren.papaqi.login;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.iqiyi.passportsdk.api.PassportUiConfig;
import com.iqiyi.passportsdk.mdevice.MdeviceSwitches;
import com.velreren.papaqi.R;
import org.velreren.context.ContextHolder;

public class LoginUiConfig implements PassportUiConfig {

    @Override
    public boolean isMasterDeviceOpen() {
        return MdeviceSwitches.isMasterDeviceOpen();
    }

    @Override
    public boolean isAccountProtectOpen() {
        return MdeviceSwitches.isAccountProtectOpen();
    }

    @Override
    public boolean isEditPhoneOpen() {
        return MdeviceSwitches.isEditPhoneOpen();
    }

    /**
     * Among the fixed switches in this class, only fingerprint login, one-key login and night mode
     * answer false, and every other fixed switch answers true.
     */
    @Override
    public boolean isPasswordLoginEnabled() {
        return true;
    }

    @Override
    public boolean isSmsLoginEnabled() {
        return true;
    }

    @Override
    public boolean isAppealSysOpen() {
        return MdeviceSwitches.isAppealSysOpen();
    }

    @Override
    public boolean isFingerprintLoginEnabled() {
        return false;
    }

    @Override
    public boolean isAgreementCheckEnabled() {
        return true;
    }

    @Override
    public boolean isRegisterEnabled() {
        return true;
    }

    @Override
    public boolean isOneKeyLoginEnabled() {
        return false;
    }

    @Override
    public boolean isWeChatLoginEnabled() {
        return true;
    }

    @Override
    public boolean isQqLoginEnabled() {
        return true;
    }

    @Override
    public boolean isWeiboLoginEnabled() {
        return true;
    }

    @Override
    public boolean isPhoneLoginEnabled() {
        return true;
    }

    @Override
    public boolean isNightModeEnabled() {
        return false;
    }

    @Override
    public boolean isPrivacyTipsEnabled() {
        return true;
    }

    @Override
    public boolean isCloseButtonEnabled() {
        return true;
    }

    @Override
    public String getPrimaryTextColor() {
        return LoginColors.primaryTextColor;
    }

    @Override
    public String getSecondaryTextColor() {
        return LoginColors.secondaryTextColor;
    }

    @Override
    public String getHintTextColor() {
        return LoginColors.hintTextColor;
    }

    @Override
    public String getWarningColor() {
        return LoginColors.warningColor;
    }

    @Override
    public String getErrorColor() {
        return LoginColors.errorColor;
    }

    @Override
    public String getTitleTextColor() {
        return LoginColors.titleTextColor;
    }

    @Override
    public String getSubtitleTextColor() {
        return LoginColors.subtitleTextColor;
    }

    @Override
    public String getOverlayColorA() {
        return LoginColors.overlayColorA;
    }

    @Override
    public String getOverlayColorB() {
        return LoginColors.overlayColorB;
    }

    @Override
    public String getOverlayColorC() {
        return LoginColors.overlayColorC;
    }

    @Override
    public String getLightTextColor() {
        return LoginColors.lightTextColor;
    }

    @Override
    public String getDarkTextColor() {
        return LoginColors.darkTextColor;
    }

    /**
     * Loads the drawable through ContextHolder.appContext, so that context must be set before the
     * SDK asks for the logo. ContextCompat picks the drawable loading call that suits the device's
     * API level.
     */
    @Override
    public Drawable getLogo() {
        return ContextCompat.getDrawable(ContextHolder.appContext, R.drawable.psdk_iqiyi_logo);
    }

    /**
     * No slogan is supplied, so the SDK receives null.
     */
    @Override
    public String getSlogan() {
        return null;
    }
}
