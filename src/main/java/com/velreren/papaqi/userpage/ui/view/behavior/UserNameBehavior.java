/*
 * Keeps a TextView tied to the profile app bar. Each time the bar moves, its bottom minus 88 dp
 * gives a range. Both the view's height and its Y position grow linearly with that range.
 */
package com.velreren.papaqi.userpage.ui.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.DimensUtil;

public class UserNameBehavior extends CoordinatorLayout.Behavior<View> {
  public static final String TAG = UserNameBehavior.class.getSimpleName();
  /**
   * Used only as the divisor that turns the fixed dp amounts into per-pixel ratios.
   */
  private float expandedHeight = DimensUtil.dpToPx(PPQApplication.getInstance(), 212f) * 1.0f;
  private float collapsedHeight = DimensUtil.dpToPx(PPQApplication.getInstance(), 88f) * 1.0f;

  private float screenWidth = DimensUtil.getScreenWidth() * 1.0f;

  private float startRatio = DimensUtil.dpToPx(PPQApplication.getInstance(), 8f) * 1.0f / expandedHeight;
  private float endRatio = (float) DimensUtil.dpToPx(PPQApplication.getInstance(), 130f) * 1.0f / expandedHeight;

  private float avatarSize = DimensUtil.dpToPx(PPQApplication.getInstance(), 48f) * 1.0f;
  private float topMargin = DimensUtil.dpToPx(PPQApplication.getInstance(), 10f) * 1.0f;

  private float scaleStep = DimensUtil.dpToPx(PPQApplication.getInstance(), 5f) * 1.0f / expandedHeight;
  private float baseOffset = DimensUtil.dpToPx(PPQApplication.getInstance(), 17f) * 1.0f;

  private float maxOffset = DimensUtil.dpToPx(PPQApplication.getInstance(), 180f) * 1.0f;

  public UserNameBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
    // Only the view with id profile_app_bar_layout is a dependency, so onDependentViewChanged
    // always receives that app bar.
    return dependency.getId() == R.id.profile_app_bar_layout;
  }

  @Override
  public boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, View dependency) {
    // distance of the app bar's bottom above its collapsed height
    float range = dependency.getBottom() - collapsedHeight;

    // The height is 17 dp plus 5/212 of the range. With the bar fully open at 212 dp, the range is
    // 124 dp and the height is about 19.9 dp (ignoring rounding). When collapsed at 88 dp, the
    // range is 0 and the height is 17 dp. The child must be a TextView, or the cast throws.
    setViewHeight((TextView) child, scaleStep * range + baseOffset);
    // Y is 10 dp plus 130/212 of the range. That gives about 86 dp when the bar is fully open and
    // 10 dp when it is collapsed.
    child.setY(endRatio * range + topMargin);
    // Returning true tells CoordinatorLayout that the child's size or position changed.
    return true;
  }

  private void setViewHeight(TextView child, float height) {
    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
    // The cast truncates, so 19.9 px becomes 19 px.
    layoutParams.height = (int) height;
    child.setLayoutParams(layoutParams);
  }
}
