/*
 * RecyclerView-backed pull-to-refresh content. Low-end devices get a plain RecyclerView, and other
 * devices get a PinnedSectionRecyclerView. Position queries go through RecyclerViewHelper, and
 * scroll listeners, including the base class's auto-load renderer, are added straight to the
 * RecyclerView. createRecyclerView sets no layout manager, so isEmpty stays true until the caller
 * sets both a layout manager and an adapter with items. Until then, pulls and auto-load cannot
 * start.
 */
package org.velreren.basecore.widget.ptr.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import org.velreren.basecore.device.DeviceChecker;
import org.velreren.basecore.widget.ptr.utils.ListScrollListeners;
import org.velreren.basecore.widget.ptr.utils.RecyclerViewHelper;
import org.velreren.basecore.widget.ptr.internal.HeaderRenderer;
import org.velreren.basecore.widget.ptr.internal.PtrAdapter;

public class PtrSimpleRecyclerView extends PtrSimpleLayout<RecyclerView> {

    /**
     * Delegates with null attributes and style 0, so every constructor reaches the base initLayout
     * once.
     */
    public PtrSimpleRecyclerView(Context context) {
        this(context, null);
    }

    public PtrSimpleRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrSimpleRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PtrSimpleRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected RecyclerView createContentView(Context context) {
        return createRecyclerView(context);
    }

    @Override
    protected int getListPaddingBottom() {
        return contentView.getPaddingBottom();
    }

    @Override
    protected int getListPaddingLeft() {
        return contentView.getPaddingLeft();
    }

    @Override
    protected int getListPaddingRight() {
        return contentView.getPaddingRight();
    }

    @Override
    protected int getListPaddingTop() {
        return contentView.getPaddingTop();
    }

    @Override
    protected void updatePosition(int deltaY) {
        // Scrolls vertically only; deltaY is in pixels, as the base handler passes offset deltas.
        contentView.scrollBy(0, deltaY);
    }

    @Override
    protected boolean isEmpty() {
        // Empty covers a missing layout manager, a missing adapter, or an adapter reporting zero
        // items.
        return contentView == null || contentView.getLayoutManager() == null ||
                contentView.getAdapter() == null || contentView.getAdapter().getItemCount() == 0;
    }

    @Override
    public int getFirstVisiblePosition() {
        return RecyclerViewHelper.getFirstVisiblePosition(contentView);
    }

    @Override
    protected boolean isAtTop() {
        return contentView != null && contentView.getLayoutManager() != null &&
                RecyclerViewHelper.getFirstCompletelyVisiblePosition(contentView) == 0;
    }

    @Override
    public int getLastVisiblePosition() {
        return RecyclerViewHelper.getLastVisiblePosition(contentView);
    }

    @Override
    protected boolean isAtBottom() {
        // With 30 items, the last completely visible position must be 29 to count as at bottom.
        return contentView != null && contentView.getLayoutManager() != null && contentView.getAdapter() != null &&
                RecyclerViewHelper.getLastCompletelyVisiblePosition(contentView) == contentView.getAdapter().getItemCount() - 1;
    }

    @Override
    public void setIAdapter(PtrAdapter adapter) {
        // A PtrAdapter that is not a RecyclerView.Adapter is ignored, leaving the current adapter
        // in place.
        if (adapter instanceof RecyclerView.Adapter) {
            setAdapter((RecyclerView.Adapter) adapter);
        } else if (adapter == null) {
            setAdapter(null);
        }
    }

    @Override
    public PtrAdapter getIAdapter() {
        RecyclerView.Adapter adapter = contentView.getAdapter();
        if (adapter instanceof PtrAdapter) {
            return ((PtrAdapter) adapter);
        }
        return null;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (contentView != null) {
            contentView.setLayoutManager(layoutManager);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (contentView != null) {
            contentView.setAdapter(adapter);
        }
    }

    @Override
    public void addScrollListener(HeaderRenderer handler) {
        // The wrapper is created here and not returned, so it cannot later be passed to
        // removeOnScrollListener.
        addOnScrollListener(ListScrollListeners.toRecyclerScrollListener(handler));
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        // Silently does nothing before the content view exists.
        if (contentView != null) {
            contentView.addOnScrollListener(listener);
        }
    }

    public void removeOnScrollListener(RecyclerView.OnScrollListener listener) {
        if(contentView != null) {
            contentView.removeOnScrollListener(listener);
        }
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (contentView != null) {
            contentView.addItemDecoration(decoration);
        }
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        if (contentView != null) {
            contentView.setItemAnimator(animator);
        }
    }

    /**
     * Called from the base constructor, so the background copied below is the one present at that
     * time.
     */
    protected RecyclerView createRecyclerView(Context context) {
        RecyclerView recyclerView;

        if (DeviceChecker.isLowEndDevice()) {
            recyclerView = new RecyclerView(context);
        } else {
            recyclerView = new PinnedSectionRecyclerView(context);
        }
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutParams(generateDefaultLayoutParams());

        Drawable background = this.getBackground();
        if (background != null) {
            recyclerView.setBackgroundDrawable(background);
        }

        return recyclerView;
    }
}
