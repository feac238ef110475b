/*
 * One flag, true by default, gates all three overrides; while it is false each returns false
 * before the superclass sees the event.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bottom-sheet behavior whose drag can be switched off by refusing touches and nested scrolls.
 */
public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
  /**
   * When false, the sheet takes no touch events and accepts no nested scrolls, so the user cannot
   * drag it.
   */
  private boolean interceptEnabled = true;

  public UserLockBottomSheetBehavior() {
    super();
  }

  public UserLockBottomSheetBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Can be changed at any time; the new value applies from the next touch event or nested-scroll
   * start.
   */
  public void setInterceptEnabled(boolean enable) {
    interceptEnabled = enable;
  }

  @Override
  public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
    if (interceptEnabled) {
      return super.onInterceptTouchEvent(parent, child, event);
    }
    // Not intercepting leaves the gesture with the sheet's children.
    return false;
  }

  @Override
  public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
    if (interceptEnabled) {
      return super.onTouchEvent(parent, child, event);
    }
    return false;
  }

  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child,
      View directTargetChild, View target, int nestedScrollAxes) {
    if (interceptEnabled) {
      return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
          nestedScrollAxes);
    }
    // Refusing the start means the sheet is not part of that nested-scroll sequence, so the later
    // pre-scroll and stop calls for it do not reach this behavior.
    return false;
  }
}
