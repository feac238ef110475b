/*
 * Linear layout themed the same way as the other passport groups, through the shared background
 * rule.
 */
package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * passport 自定义皮肤
 */
public class PLinearLayout extends LinearLayout implements ThemeableView{
    public PLinearLayout(Context context) {
        super(context);
    }

    public PLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyTheme() {
        // Other backgrounds, including non-color drawables, are left unchanged.
        ThemeUtil.applyGroupBackground(this);
    }
}
