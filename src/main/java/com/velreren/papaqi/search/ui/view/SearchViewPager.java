/*
 * A ViewPager that hides the soft keyboard when a touch gesture begins on it. It then passes the
 * event on, so paging and child touches work as usual.
 */
package com.velreren.papaqi.search.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velreren.papaqi.utils.KeyboardUtils;

public class SearchViewPager extends ViewPager {

    public SearchViewPager(Context context) {
        super(context);
    }

    public SearchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial down event triggers the hide.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboard(this);
        }
        return super.dispatchTouchEvent(ev);
    }
}
