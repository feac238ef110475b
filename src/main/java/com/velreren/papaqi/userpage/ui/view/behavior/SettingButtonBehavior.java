package com.velreren.papaqi.userpage.ui.view.behavior;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

/** The settings button of the own page fades out as the page's app bar collapses. */
public class SettingButtonBehavior extends CoordinatorLayout.Behavior<View> {

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        int range = ((AppBarLayout) dependency).getTotalScrollRange();
        float collapsed = range == 0 ? 0f : -dependency.getTop() / (float) range;
        child.setAlpha(1f - Math.max(0f, Math.min(1f, collapsed)));
        return false;
    }
}
