/*
 * ViewPager whose swipe paging can be switched off; setCurrentItem always jumps to the page
 * without the smooth-scroll animation.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While noScroll is set, this returns false here and in onInterceptTouchEvent, so the
        // pager neither intercepts nor consumes touches and they stay with its children.
        if (noScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Forces smoothScroll to false on every single-argument call.
        super.setCurrentItem(item, false);
    }
}
