package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

/**
 * Pull to refresh around a vertical pager: pulling down on the first page refreshes, pulling up on
 * the last page loads more.
 */
public class PtrSimpleViewPager extends PtrAbstractLayout<VerticalViewPager> {

    public PtrSimpleViewPager(Context context) {
        this(context, null);
    }

    public PtrSimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView(new VerticalViewPager(context));
    }

    public void setAdapter(PagerAdapter adapter) {
        contentView.setAdapter(adapter);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        contentView.addOnPageChangeListener(listener);
    }

    @Override
    protected boolean canPullDown() {
        return contentView.getAdapter() == null || contentView.getCurrentItem() == 0;
    }

    @Override
    protected boolean canPullUp() {
        PagerAdapter adapter = contentView.getAdapter();
        return adapter != null && adapter.getCount() > 0
                && contentView.getCurrentItem() == adapter.getCount() - 1;
    }
}
