/*
 * A list cell container for React content that sizes itself. Its width comes from the parent's
 * spec, and its height comes from the cellHeight value when that is positive, otherwise from
 * measuring its first child. It stores the adapter position and view type the list assigns.
 * notifyRowIdChanged tells JavaScript which row the cell now shows, through the UIManager event
 * dispatcher fetched at construction. requestLayout also forces this view to lay out again.
 */
package com.velreren.qyreact.view.recyclerlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.view.ReactViewGroup;

public class ReactCellView extends ReactViewGroup {
    public static final int IS_HEADER = 1;
    public static final int NOT_HEADER = 0;
    private final EventDispatcher mEventDispatcher;

    /**
     * Stays 0 until the viewType prop is set.
     */
    private int mViewType = 0;
    /**
     * Stays -1 until the list assigns a position.
     */
    private int mPosition = -1;
    private int mHeight; //设置单元格的高度

    public ReactCellView(Context context) {
        super(context);
        mEventDispatcher = ((ReactContext) getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher();
    }


    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int mViewType) {
        this.mViewType = mViewType;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // e.g. cellHeight 60 dp at density 3 gives mHeight 180, so the height is 180 whatever the
        // child holds; a value of 0 or less falls back to measuring the first child.
        int height = mHeight > 0 ? mHeight : measureHeightFromChildren();
        setMeasuredDimension(width, height);
    }


    public boolean isFixedHeight() {
        return mHeight > 0;
    }

    /**
     * Requires at least one child. Missing layout params default to wrap-content width and
     * match-parent height, which are passed as AT_MOST sizes.
     */
    private int measureHeightFromChildren() {
        View view = getChildAt(0);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.AT_MOST);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.AT_MOST);
        view.measure(childWidthSpec, childHeightSpec);
        return view.getHeight();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // forceLayout flags this view so the next layout pass measures and lays it out again, even
        // when its size is unchanged.
        forceLayout();
    }

    public void setCellViewHeight(int height) {
        // Only stores the new value; no layout is requested here, so the height takes effect on
        // the next measure.
        if (mHeight != height) {
            mHeight = height;
        }
    }

    public int getCellViewHeight() {
        return mHeight;
    }


    public void notifyRowIdChanged(int rowId, int isHeader) {
        mEventDispatcher.dispatchEvent(new CellViewUpdateEvent(getId(), rowId, isHeader));
    }

}
