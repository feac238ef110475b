package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bottom-sheet behavior whose drag can be switched off by refusing to intercept touches.
 */
public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
  private boolean interceptEnabled = true;

  public UserLockBottomSheetBehavior() {
    super();
  }

  public UserLockBottomSheetBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setInterceptEnabled(boolean enable) {
    interceptEnabled = enable;
  }

  @Override
  public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
    if (interceptEnabled) {
      return super.onInterceptTouchEvent(parent, child, event);
    }
    // Not intercepting leaves events to the child, so user drags no longer move the sheet.
    return false;
  }
}
