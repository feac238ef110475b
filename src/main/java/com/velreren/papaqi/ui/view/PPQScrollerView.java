/*
 * Scroller whose handling is always enabled and never hands drags to a subclass. It measures
 * itself as tall as its tallest child, so content taller than the parent can scroll.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 始终可滚动的ScrollView，高度取最高子视图的高度
 */

public class PPQScrollerView extends PPQScrollerLayout {

    public PPQScrollerView(Context context) {
        super(context);
        // This private initScroller is separate from the superclass's private one, which already
        // ran inside super(); private methods do not override each other.
        initScroller();
    }

    public PPQScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public PPQScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    private void initScroller() {
        // Enabled for every event, so the dispatchTouchEvent handling always runs.
        this.scrollControlListener = new ScrollControlListener() {
            @Override
            public boolean isScrollEnabled() {
                return true;
            }

            @Override
            public int getScrollDuration() {
                return 500;
            }
        };
    }

    @Override
    protected void onTouchStart() {}

    @Override
    protected boolean canScrollBottom() {
        // With both checks returning false, vertical drags always scroll this view.
        return false;
    }

    @Override
    protected boolean canScrollTop() {
        return false;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // UNSPECIFIED lets each child report its full height; e.g. children of 400 and 900
            // make this view exactly 900 tall.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();

            if (h > height) {
                height = h;
            }
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
