package com.iqiyi.webcontainer.utils;

import android.content.Context;

/**
 * dp 与像素的换算
 */
public class DimensionUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
