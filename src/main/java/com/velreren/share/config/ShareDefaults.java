/*
 * Global fallback values for sharing. The fields are public, static and non-final, so any code can
 * replace them at run time; defaultLogo holds a drawable resource id.
 */
package com.velreren.share.config;

import android.support.annotation.DrawableRes;

import com.velreren.share.R;

public class ShareDefaults {
    public static String weixinUrl = "http://weixin.qq.com";
    public static String googlePlayUrl = "https://play.google.com/store/apps/details?id=com.tencent.mm";
    public static String defaultText = "";
    public @DrawableRes
    static int defaultLogo = R.drawable.share_default_logo;
}
