/*
 * Builds toasts from a shared layout, with the message set into its TextView and the toast placed
 * bottom-centered 75dp above the bottom edge. Two showToast overloads show a short toast from a
 * string or from a string resource.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.velreren.basecore.utils.DensityUtils;
import org.velreren.widget.R;

/**
 * Toast生成及显示工具类
 *
 */
public class ToastUtils {
    /**
     * Converted to pixels once, when the class loads.
     */
    private static final int toastYOffset = DensityUtils.dip2px(75);   //默认Toast距底部75dp

    //创建Toast对象，Android 7.1上使用CompatToast
    public static Toast createToast(Context context) {
        // CompatToast is used only on API level 25 (Android 7.1); every other level gets a plain
        // Toast.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
            return new CompatToast(context);
        } else {
            return new Toast(context);
        }
    }

    /**
     * 构造Toast对象，默认左右居中，距底75dp
     * @param context 上下文
     * @param message 要显示的消息内容
     * @param duration Toast显示的时间
     * @return 生成的Toast
     */
    public static Toast makeToast(Context context , CharSequence message , int duration){
        final Toast toast = createToast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_tips_default , null);
        TextView tv = (TextView) view.findViewById(R.id.message);
        tv.setText(message);
        toast.setView(view);
        toast.setDuration(duration);
        // An x offset of 0 keeps the toast centered, and with Gravity.BOTTOM the y offset is
        // measured up from the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , 0 , toastYOffset);
        return toast;
    }

    /**
     * Toast显示
     * @param context 上下文
     * @param message 要显示的字符串
     */
    public static void showToast(Context context , String message){
        makeToast(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast显示
     * @param context 上下文
     * @param stimulator 要显示字符串的资源id
     */
    public static void showToast(Context context , @StringRes int stimulator){
        // Unlike the String overload, this one silently skips the toast when context is null.
        if(context != null)
            makeToast(context , context.getText(stimulator) , Toast.LENGTH_SHORT).show();
    }
}
