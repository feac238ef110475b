/*
 * ListView-backed pull-to-refresh content. Low-end devices get a list from WidgetFactory (or a
 * plain ListView if that yields null), and other devices get a PinnedSectionListView. The list's
 * single OnScrollListener fans each event out, first to the listener from the deprecated setter
 * and then to every listener in scrollListeners, in insertion order. The base class's auto-load
 * renderer joins that list through addScrollListener. Position queries read the ListView's
 * laid-out children, so results depend on the current layout pass.
 */
package org.velreren.basecore.widget.ptr.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.ListViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.velreren.basecore.device.DeviceChecker;
import org.velreren.basecore.views.WidgetFactory;
import org.velreren.basecore.widget.ptr.utils.ListScrollListeners;
import org.velreren.basecore.widget.ptr.internal.HeaderRenderer;
import org.velreren.basecore.widget.ptr.internal.PtrAdapter;

public class PtrSimpleListView extends PtrSimpleLayout<ListView> {

    /**
     * Created lazily. The field has no initializer, so the list created while the base constructor
     * calls addScrollListener is kept.
     */
    private List<AbsListView.OnScrollListener> scrollListeners;
    /**
     * Set only through the deprecated setOnScrollListener; it is called before the listeners in
     * scrollListeners.
     */
    private AbsListView.OnScrollListener userScrollListener;

    @Override
    protected ListView createContentView(Context context) {
        return createListView(context);
    }

    @Override
    protected int getListPaddingBottom() {
        return contentView.getListPaddingBottom();
    }

    @Override
    protected int getListPaddingLeft() {
        return contentView.getListPaddingLeft();
    }

    @Override
    protected int getListPaddingRight() {
        return contentView.getListPaddingRight();
    }

    @Override
    protected int getListPaddingTop() {
        return contentView.getListPaddingTop();
    }

    @Override
    protected void updatePosition(int deltaY) {
        ListViewCompat.scrollListBy(contentView, deltaY);
    }

    @Override
    protected boolean isEmpty() {
        // A list whose adapter has items but which has not yet laid out children counts as empty.
        return contentView == null || contentView.getAdapter() == null ||
                contentView.getChildCount() == 0 || contentView.getChildAt(0) == null;
    }

    @Override
    public int getFirstVisiblePosition() {
        return contentView.getFirstVisiblePosition();
    }

    @Override
    protected boolean isAtTop() {
        View firstVisibleChild = contentView.getChildAt(0);

        if (firstVisibleChild != null) {
            // Only an exact top of 0 counts. A first row scrolled to top -5 is not at top.
            return contentView.getFirstVisiblePosition() == 0 && firstVisibleChild.getTop() == 0;
        }

        return false;
    }

    @Override
    public int getLastVisiblePosition() {
        return contentView.getLastVisiblePosition();
    }

    @Override
    protected boolean isAtBottom() {
        boolean lastChildFullyShown = false;
        // Precondition: the adapter is non-null; both callers check isEmpty first. With 50 items,
        // i is 49, and the list is at bottom only when position 49 is the last visible and its
        // bottom is within the list height.
        int i = contentView.getAdapter().getCount() - 1;
        View lastVisibleChild = contentView.getChildAt(contentView.getChildCount() - 1);

        if (lastVisibleChild != null) {
            lastChildFullyShown = lastVisibleChild.getBottom() <= contentView.getHeight();
        }
        return (contentView.getLastVisiblePosition() == i) && lastChildFullyShown;
    }

    public PtrSimpleListView(Context context) {
        super(context);
    }

    public PtrSimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrSimpleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setIAdapter(PtrAdapter adapter) {
        // A PtrAdapter that is not a ListAdapter is ignored, leaving the current adapter in place.
        if (adapter instanceof ListAdapter) {
            setAdapter((ListAdapter) adapter);
        } else if (adapter == null) {
            setAdapter(null);
        }
    }

    @Override
    public PtrAdapter getIAdapter() {
        ListAdapter adapter = contentView.getAdapter();
        if (adapter instanceof PtrAdapter) {
            return (PtrAdapter) adapter;
        }
        return null;
    }

    @Override
    public void addScrollListener(HeaderRenderer handler) {
        ensureScrollListeners();
        // The renderer is wrapped with the content view, so this runs only after setContentView in
        // the base initLayout.
        scrollListeners.add(ListScrollListeners.toListScrollListener(handler, getContentView()));
    }

    public void addOnScrollListener(AbsListView.OnScrollListener listener) {
        ensureScrollListeners();
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(AbsListView.OnScrollListener listener) {
        ensureScrollListeners();
        // Removing a listener that was never added leaves the list unchanged.
        scrollListeners.remove(listener);
    }

    private void ensureScrollListeners() {
        if (scrollListeners == null) {
            scrollListeners = new ArrayList<>();
        }
    }

    /**
     * Runs from the base constructor through createContentView, so the background copied below is
     * whatever the layout holds at that moment.
     */
    protected ListView createListView(Context context) {
        ListView listView;
        if (DeviceChecker.isLowEndDevice()) {
            listView = (ListView) WidgetFactory.obtain(23, context);
            if (listView == null) {
                listView = new ListView(context);
            }
        } else {
            listView = new PinnedSectionListView(context);
        }

        // disable the divider
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);

        listView.setLayoutParams(generateDefaultLayoutParams());

        // A fully transparent selector, so pressed rows show no highlight.
        listView.setSelector(new ColorDrawable(0));
        listView.setScrollingCacheEnabled(false);
        listView.setFadingEdgeLength(0);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        Drawable background = this.getBackground();
        if (background != null) {
            listView.setBackgroundDrawable(background);
        }


        // The only scroll listener the ListView holds. Calling setOnScrollListener on the ListView
        // directly would drop the fan-out, and with it auto-load and every added listener.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }

                if (scrollListeners != null) {
                    for (AbsListView.OnScrollListener listener : scrollListeners) {
                        listener.onScrollStateChanged(view, scrollState);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                if(userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                if (scrollListeners != null) {
                    for (AbsListView.OnScrollListener listener : scrollListeners) {
                        listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }
        });

        return listView;
    }

    public ListAdapter getAdapter() {
        // Returns null until the content view exists.
        return contentView != null ? contentView.getAdapter() : null;
    }

    public void setAdapter(ListAdapter adapter) {
        if (contentView != null) {
            contentView.setAdapter(adapter);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (contentView != null) {
            contentView.setOnItemClickListener(listener);
        }
    }

    @Deprecated
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        userScrollListener = listener;
    }
}
