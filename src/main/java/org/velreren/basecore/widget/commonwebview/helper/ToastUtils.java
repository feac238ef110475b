/*
 * Builds toasts with a custom layout. createToast picks the handler-patching subclass on API 25
 * and a plain Toast elsewhere. makeToast puts the text into the layout's message view and places
 * the toast bottom-centre. showToast shows it at once.
 */
package org.velreren.basecore.widget.commonwebview.helper;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.velreren.basecore.uiutils.DisplayUtils;
import org.velreren.webview.R;

public class ToastUtils {

    /**
     * Converted to pixels once, when the class loads; this is the gap above the bottom edge.
     */
    private final static int yOffset = DisplayUtils.dpToPx(75);

    public static Toast createToast(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion == 25) {
            return new SafeToast(context);
        }
        return new Toast(context);
    }

    public static Toast makeToast(Context context, CharSequence string, int duration) {
        Toast toast = createToast(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_tips_default, null);
        TextView textView = (TextView) layout.findViewById(R.id.message);
        textView.setText(string);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        return toast;
    }

    public static void showToast(Context context, CharSequence string) {
        // Always uses the long duration.
        makeToast(context, string, Toast.LENGTH_LONG).show();
    }

}
