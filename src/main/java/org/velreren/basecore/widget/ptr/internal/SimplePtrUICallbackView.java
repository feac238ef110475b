package org.velreren.basecore.widget.ptr.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A header or footer view that ignores the events it doesn't override.
 */
public class SimplePtrUICallbackView extends RelativeLayout implements VideoOverlay {
    protected PtrAbstractLayout ptrLayout;
    protected PtrIndicator indicator;

    public SimplePtrUICallbackView(Context context) {
        super(context);
    }

    public SimplePtrUICallbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePtrUICallbackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInit(PtrAbstractLayout layout, PtrIndicator indicator) {
        this.ptrLayout = layout;
        this.indicator = indicator;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onPositionChange(boolean isUnderTouch, PtrAbstractLayout.Status status) {
    }

    @Override
    public void onComplete(String message) {
    }

    @Override
    public void onReset() {
    }
}
