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
        // Only plain ColorDrawable backgrounds are recoloured. Images, shapes and a null
        // background are left alone.
        if(null!=background && background instanceof ColorDrawable){
            ColorDrawable drawable = (ColorDrawable)background;
            int color = drawable.getColor();

            String b1 = PassportManager.getUiConfig().getLightGrayColor();
            String b2 = PassportManager.getUiConfig().getDividerColor();
            String b3 = PassportManager.getUiConfig().getPaleGrayColor();

            // The three defaults are distinct, so at most one mapping applies.
            if (!PassportUtils.isEmpty(b1) && color == Color.parseColor("#f1f1f1")) {
                drawable.setColor(Color.parseColor(b1));
            } else if (!PassportUtils.isEmpty(b2) && color == Color.parseColor("#e3e3e3")) {
                // The drawable is changed in place rather than replaced.
                drawable.setColor(Color.parseColor(b2));
            } else if (!PassportUtils.isEmpty(b3) && color == Color.parseColor("#f0f0f0")) {
                drawable.setColor(Color.parseColor(b3));
            }
        }
    }
}
