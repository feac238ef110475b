package com.velreren.papaqi.utils;

import android.content.Context;
import android.content.res.Resources;

public class DimensUtil {

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
