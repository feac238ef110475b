/*
 * Text view that draws its text in a condensed Futura font read from the app's assets.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 对TextView进行封装
 */
public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * Every constructor calls this, so each instance reads the font file from assets again instead
     * of sharing one Typeface.
     */
    private void applyFont(Context context) {//定义字体的类型
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Futura-CondensedMedium.ttf");
        setTypeface(typeface);
    }
}
