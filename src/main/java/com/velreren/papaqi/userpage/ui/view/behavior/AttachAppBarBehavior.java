/*
 * When a nested scroll stops, the app bar finishes the move on its own and animates to one end. It
 * fully expands if less than half its scroll range is scrolled away, and fully collapses
 * otherwise.
 */
package com.velreren.papaqi.userpage.ui.view.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.utils.DimensUtil;

/**
 * attach scroll offset 1/2 to top or stay top
 */
public final class AttachAppBarBehavior extends AppBarLayout.Behavior {
  /**
   * 106 dp converted to pixels through the application instance when the behavior is created.
   */
  int collapseHeight = DimensUtil.dpToPx(PPQApplication.getInstance(), 106.0f);

  public AttachAppBarBehavior() {
    super();
  }

  public AttachAppBarBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
    // Uses integer division: with a range of 401 the half is 200. An offset of -150 expands the
    // bar, and offsets of -200 or -250 collapse it.
    if (Math.abs(this.getTopAndBottomOffset()) < abl.getTotalScrollRange() / 2) {
      abl.setExpanded(true, true);
    } else {
      abl.setExpanded(false, true);
    }
    super.onStopNestedScroll(coordinatorLayout, abl, target, type);
  }
}
