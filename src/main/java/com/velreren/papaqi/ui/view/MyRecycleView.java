/*
 * A RecyclerView that can hold back nested pre-scroll from its parent. The hold applies only on an
 * owner page when no user is logged in; in every other case scrolling passes on as usual.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.velreren.papaqi.login.LoginManager;

public class MyRecycleView extends RecyclerView {
  private AppBarTracker appBarTracker;
  private boolean ownerPage = false;

  public MyRecycleView(Context context) {
    super(context);
  }

  public MyRecycleView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public MyRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setAppBarTracking(AppBarTracker appBarTracker) {
    this.appBarTracker = appBarTracker;
  }

  public void setOwnerPage(boolean b) {
    this.ownerPage = b;
  }

  @Override
  public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
    // In the held case it returns true without forwarding, so no nested-scrolling parent sees the
    // pre-scroll. The consumed array is left as the caller passed it.
    if (LoginManager.isLoggedIn() || !ownerPage) return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    return true;
  }
}
