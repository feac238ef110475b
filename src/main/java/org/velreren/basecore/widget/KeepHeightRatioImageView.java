/*
 * Sizes an image view so that its width follows its measured height: when ratio is positive,
 * onMeasure takes the height from the height spec and sets the width to height times ratio. When
 * ratio is 0 or below, measuring is left to the parent class. The ratio comes from the wh_ratio
 * attribute in init, or from setRatio, which requests a new layout only when the value actually
 * changes.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import org.velreren.basecore.utils.FloatUtils;
import org.velreren.widget.R;

/**
 * 该类能够给一个imageView设置ratio，使其长度根据高度自动适应
 */

public class KeepHeightRatioImageView extends QiyiDraweeView {

    private float ratio;

    public KeepHeightRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * This constructor does not call init, so ratio stays 0 and the view measures normally until
     * setRatio is called.
     */
    public KeepHeightRatioImageView(Context context) {
        super(context);
    }

    public KeepHeightRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        final Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.KeepHeightRatioImageView, 0, 0);
        try {
            // A default of 0 leaves ratio-based sizing off when the attribute is absent.
            ratio = a.getFloat(R.styleable.KeepHeightRatioImageView_wh_ratio, 0);
        } finally {
            a.recycle();
        }
    }

    public void setRatio(float ratio) {
        // Equal values are skipped so that setting the same ratio again does not trigger another
        // layout pass.
        if (!FloatUtils.floatsEqual(this.ratio, ratio)) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The width spec is ignored and the result is truncated; for example, a height of 100
            // with ratio 1.5 gives a width of 150, and ratio 0.333 gives 33.
            int width = (int) (height * ratio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
