/*
 * LinearLayout whose measured size is capped by maxWidth and maxHeight, read from styled XML
 * attributes or set in code. onMeasure lowers the size in each incoming MeasureSpec to its cap,
 * keeps the original mode, and then lets LinearLayout measure as usual. Setters call
 * requestLayout() so a new cap takes effect on the next measure pass.
 */
package org.teldetix.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.velreren.widget.R;

public class LimitedLinearLayout extends LinearLayout
{
    /**
     * In pixels. Integer.MAX_VALUE, the default when the attribute is absent, means no cap.
     */
    private int maxHeight;
    private int maxWidth;

    public LimitedLinearLayout(Context context) {
        this(context, null);
    }

    public LimitedLinearLayout(Context context,
                               @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitedLinearLayout(Context context,
                               @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * attrs may be null, in which case the defaults apply. The TypedArray is recycled once both
     * values are read.
     */
    private void readAttributes(Context context,
                                @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.LimitedLinearLayout
        );

        maxHeight = typedArray.getDimensionPixelSize(
                R.styleable.LimitedLinearLayout_maxHeight,
                Integer.MAX_VALUE
        );
        maxWidth = typedArray.getDimensionPixelSize(
                R.styleable.LimitedLinearLayout_maxWidth,
                Integer.MAX_VALUE
        );

        typedArray.recycle();
    }

    /**
     * Only the size part of each spec is lowered and the mode is kept. Example: a parent's AT_MOST
     * 800 with maxHeight 500 becomes AT_MOST 500, and EXACTLY 800 becomes EXACTLY 500. Sizes
     * already under the cap pass through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        widthSize = Math.min(widthSize, maxWidth);
        heightSize = Math.min(heightSize, maxHeight);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                        widthSize,
                        MeasureSpec.getMode(widthMeasureSpec)
                ),
                MeasureSpec.makeMeasureSpec(
                        heightSize,
                        MeasureSpec.getMode(heightMeasureSpec)
                )
        );
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Takes pixels. requestLayout() makes the next measure pass use the new cap; without it the
     * old size would stay until something else triggered a layout.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Same as setMaxHeight, for the width cap.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }
}
