package org.velreren.context;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

/**
 * 设备的基本属性（型号、厂商、系统版本、屏幕），JSON 文本
 */
public class CorePropsProvider {

    public static String getCoreProps(Context context) throws Exception {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        JSONObject json = new JSONObject();
        json.put("model", Build.MODEL);
        json.put("manufacturer", Build.MANUFACTURER);
        json.put("sdk", Build.VERSION.SDK_INT);
        json.put("release", Build.VERSION.RELEASE);
        json.put("screen", dm.widthPixels + "x" + dm.heightPixels);
        json.put("density", dm.densityDpi);
        return json.toString();
    }
}
