package com.iqiyi.webcontainer.c;

import android.content.Context;

import com.iqiyi.webcontainer.utils.DimensionUtils;

/**
 * 导航栏控件使用的 dp 换算
 */
public class PlayerCallback {

    public static int dip2px(Context context, float dp) {
        return DimensionUtils.dpToPx(context, dp);
    }
}
