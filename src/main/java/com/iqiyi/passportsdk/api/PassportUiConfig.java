package com.iqiyi.passportsdk.api;

import android.graphics.drawable.Drawable;

/**
 * What the host decides about the account pages: which login ways and features they show, and
 * their colours ("#rrggbb" texts; empty keeps the page's own), logo and slogan.
 */
public interface PassportUiConfig {
    boolean isMasterDeviceOpen();

    boolean isAccountProtectOpen();

    boolean isEditPhoneOpen();

    boolean isPasswordLoginEnabled();

    boolean isSmsLoginEnabled();

    boolean isAppealSysOpen();

    boolean isFingerprintLoginEnabled();

    boolean isAgreementCheckEnabled();

    boolean isRegisterEnabled();

    boolean isOneKeyLoginEnabled();

    boolean isWeChatLoginEnabled();

    boolean isQqLoginEnabled();

    boolean isWeiboLoginEnabled();

    boolean isPhoneLoginEnabled();

    boolean isNightModeEnabled();

    boolean isPrivacyTipsEnabled();

    boolean isCloseButtonEnabled();

    String getPrimaryTextColor();

    String getSecondaryTextColor();

    String getHintTextColor();

    String getWarningColor();

    String getErrorColor();

    String getTitleTextColor();

    String getSubtitleTextColor();

    String getOverlayColorA();

    String getOverlayColorB();

    String getOverlayColorC();

    String getLightTextColor();

    String getDarkTextColor();

    Drawable getLogo();

    String getSlogan();
}
