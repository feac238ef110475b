/*
 * Frame layout that joins passport theming by passing itself to the shared group background rule.
 */
package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout 皮肤适配
 */
public class PFrameLayout extends FrameLayout implements ThemeableView{
    public PFrameLayout(@NonNull Context context) {
        super(context);
    }

    public PFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyTheme() {
        // Only a plain white or dark color background is replaced, and only when the matching
        // configured color is set.
        ThemeUtil.applyGroupBackground(this);
    }
}
