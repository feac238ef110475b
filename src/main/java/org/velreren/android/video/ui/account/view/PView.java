/*
 * Recolors a plain view whose background is a solid color, such as a divider line, to the passport
 * palette. Three gray defaults map to the configured light gray, divider and pale gray colors; the
 * first default that matches and has a configured value is applied.
 */
package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportUtils;

/**
 * passport 自定义皮肤
 */
public class PView extends View implements ThemeableView{
    public PView(Context context) {
        super(context);
    }

    public PView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyTheme() {
        Drawable background = getBackground();
        // Backgrounds that are not a ColorDrawable, and views without a background, are left
        // untouched.
        if(null!=background && background instanceof ColorDrawable){
            ColorDrawable drawable = (ColorDrawable)background;
            int color = drawable.getColor();

            String lightGrayColor = PassportManager.getUiConfig().getLightGrayColor();
            String dividerColor = PassportManager.getUiConfig().getDividerColor();
            String paleGrayColor = PassportManager.getUiConfig().getPaleGrayColor();

            if (!PassportUtils.isEmpty(lightGrayColor) && color == Color.parseColor("#f1f1f1")) {
                // The color is set on the existing drawable in place. Example: "#e3e3e3" with a
                // configured divider color of "#cccccc" becomes "#cccccc".
                drawable.setColor(Color.parseColor(lightGrayColor));
            } else if (!PassportUtils.isEmpty(dividerColor) && color == Color.parseColor("#e3e3e3")) {
                drawable.setColor(Color.parseColor(dividerColor));
            } else if (!PassportUtils.isEmpty(paleGrayColor) && color == Color.parseColor("#f0f0f0")) {
                drawable.setColor(Color.parseColor(paleGrayColor));
            }
        }
    }
}
