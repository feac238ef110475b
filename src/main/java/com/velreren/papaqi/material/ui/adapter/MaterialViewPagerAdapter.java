/*
 * Serves a fixed list of ready-made views as ViewPager pages. The page at an index is added to the
 * container when it is instantiated and removed when it is destroyed, and the view itself is the
 * page key, so views are matched by identity. A null list gives zero pages.
 */
package com.velreren.papaqi.material.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MaterialViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public MaterialViewPagerAdapter(Context context, List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
