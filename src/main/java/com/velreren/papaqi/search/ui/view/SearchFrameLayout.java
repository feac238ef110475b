/*
 * A FrameLayout that hides the soft keyboard when a touch gesture starts anywhere inside it. The
 * down event still goes through the normal dispatch afterwards, so children receive and handle the
 * touch as usual.
 */
package com.velreren.papaqi.search.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velreren.papaqi.utils.KeyboardUtils;

public class SearchFrameLayout extends FrameLayout{

    public SearchFrameLayout(@NonNull Context context) {
        super(context);
    }

    public SearchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first finger's down event triggers this, not moves or later pointers.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboard(this);
        }
        return super.dispatchTouchEvent(ev);
    }
}
