/*
 * Sizes an image view so that its height follows its measured width: when ratio is positive, the
 * height is the width from the width spec times ratio. Otherwise the parent class measures
 * normally. The ratio comes from the ratio attribute, or from setHeightRatio, which relayouts only
 * on a real change.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import org.velreren.widget.R;

/**
 * 该类定义了一个imageView,它能够根据宽度自动设置高度
 */

public class KeepRatioImageView extends QiyiDraweeView {

    private float ratio;

    public KeepRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.KeepRatioImageView, 0, 0);
        try {
            ratio = a.getFloat(R.styleable.KeepRatioImageView_ratio, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * No attributes are read here, so ratio stays 0 until setHeightRatio is called.
     */
    public KeepRatioImageView(Context context) {
        super(context);
    }

    public void setHeightRatio(float ratio) {
        // Values within 0.000001 of the current ratio count as unchanged and do not request a
        // layout.
        if (Math.abs(this.ratio -ratio) > 0.000001f) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    /**
     * Returns the float ratio widened to double.
     */
    public double getHeightRatio() {
        return ratio;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored and the result is truncated; for example, a width of 300
            // with ratio 0.5625 gives 168.75, which becomes a height of 168.
            int height = (int) (width * ratio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
