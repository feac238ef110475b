/*
 * Pull-to-refresh layout base that, while being constructed, builds a header, a footer and a
 * scrollable content view through factory methods, then registers a UI handler and a scroll
 * listener for auto-load. Subclasses supply the content view and answer position queries (empty,
 * at top, at bottom, visible positions). The base uses these answers to decide whether a drag may
 * pull down or up, and when to load more. State such as contentView, refreshView, loadView,
 * indicator, status and the enable flags lives in the superclass. Because initLayout runs inside
 * the constructors, subclass overrides run before the subclass constructor bodies and field
 * initializers.
 */
package org.velreren.basecore.widget.ptr.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;

import org.velreren.basecore.device.DeviceChecker;
import org.velreren.basecore.widget.ptr.footer.FooterView;
import org.velreren.basecore.widget.ptr.header.HeaderView;
import org.velreren.basecore.widget.ptr.internal.HeaderRenderer;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.PtrAdapter;
import org.velreren.basecore.widget.ptr.internal.PtrUiHandlerBase;

public abstract class PtrSimpleLayout<V extends View> extends PtrAbstractLayout<V> {

    /**
     * When true, canPullUp still lets a drag proceed while pull-load is disabled. On a low-end
     * device in start position it still returns false.
     */
    protected boolean enableScrollAfterDisabled = true;

    public PtrSimpleLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public PtrSimpleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public PtrSimpleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PtrSimpleLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    protected abstract V createContentView(Context context);

    protected abstract int getListPaddingRight();

    protected abstract int getListPaddingLeft();

    protected abstract int getListPaddingBottom();

    protected abstract int getListPaddingTop();

    protected abstract void updatePosition(int deltaY);

    protected abstract boolean isEmpty();

    protected abstract boolean isAtTop();

    protected abstract boolean isAtBottom();

    public abstract void setIAdapter(PtrAdapter adapter);

    public abstract PtrAdapter getIAdapter();

    public abstract int getFirstVisiblePosition();

    public abstract int getLastVisiblePosition();

    public abstract void addScrollListener(HeaderRenderer<V> handler);

    /**
     * The header, footer and content must be set before the handler and the scroll listener are
     * added. The subclasses attach scroll listeners to contentView and skip or fail when it is not
     * there yet.
     */
    private void initLayout(Context context) {
        setRefreshView(createHeaderView(context));
        setLoadView(createFooterView(context));
        setContentView(createContentView(context));
        setupUiHandler();
        addScrollListener(new HeaderRenderer<V>() {
            // Last visible position recorded when auto-load fired, so further scroll callbacks at
            // the same bottom do not fire it again. For example, first item 40 with 10 visible
            // stores 49, and nothing fires until the last visible position differs from 49.
            private int lastPosition = -1;
            @Override
            public void configureHeader(V view, int headerColor) {}

            @Override
            public void configureHeaderPosition(V view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // auto load
                if (!isEmpty() && pullLoadEnable && autoLoadEnable && loadView != null &&
                        getLastVisiblePosition() != lastPosition && isAtBottom() && status.ordinal() < Status.PTR_STATUS_LOADING.ordinal()) {
                    autoLoad();
                    lastPosition = firstVisibleItem + visibleItemCount - 1;
                }
            }
        });
    }

    protected HeaderView createHeaderView(Context context) {
        return new HeaderView(context);
    }

    protected FooterView createFooterView(Context context) {
        return new FooterView(context);
    }

    /**
     * Tracks an upward pull that began while pull-load was enabled. The content scrolls by each
     * positive offset delta so it follows the footer, and tracking stops after the footer's
     * measured height is covered or the indicator returns to start.
     */
    protected void setupUiHandler() {
        uiHandler.addUiHandler(new PtrUiHandlerBase() {
            private boolean pulling = false;                        //是否拉动上拉加载更多
            private int pulledDistance = 0;

            @Override
            public void onBeginRefresh() {
                if (pullLoadEnable && indicator.isUnderTouch() && indicator.isMovingUp()) {
                    pulling = true;
                    pulledDistance = 0;
                }
            }

            @Override
            public void onUIPositionChanged(boolean bLastStat, Status status) {
                if (contentView == null || loadView == null) {
                    return;
                }

                // Moves content only while the position is between -loadOffset and 0. With
                // loadOffset 120, position -50 and delta 8, the content scrolls by 8 and
                // pulledDistance grows by 8.
                if (pulling && ptrIndicator.getCurrentPosition() <= 0 && ptrIndicator.getCurrentPosition() >= -ptrIndicator.getLoadOffset() && ptrIndicator.getOffsetDelta() > 0) {
                    updatePosition(ptrIndicator.getOffsetDelta());
                    pulledDistance += ptrIndicator.getOffsetDelta();
                }

                if (ptrIndicator.isBackToStart() || pulledDistance >= loadView.getMeasuredHeight()) {
                    pulling = false;
                    pulledDistance = 0;
                }
            }
        });
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        super.setPullLoadEnable(enable);
        // The footer's enabled state follows the flag only once the footer and content exist;
        // before that only the superclass flag changes.
        if (loadView != null && contentView != null) {
            loadView.setEnabled(enable);
        }
    }

    @Override
    protected boolean canPullDown() {
        if (contentView == null || refreshView == null || isEmpty()) {
            return false;
        }

        // From the start position, a pull-down needs refresh enabled, the list at its top, and the
        // header top not below the content top. Once the indicator has left the start, the drag is
        // always allowed to continue.
        if (indicator.isInStartPosition()) {
            boolean offsetToKeepHeaderWhileLoading = refreshView.getTop() <= contentView.getTop();
            if (pullRefreshEnable) {
                return isAtTop() && offsetToKeepHeaderWhileLoading;
            } else return false;
        } else {
            return true;
        }
    }


    @Override
    protected boolean canPullUp() {
        // && binds tighter than ||, so the last clause is (!pullLoadEnable &&
        // !enableScrollAfterDisabled).
        if (contentView == null || loadView == null || isEmpty() || !pullLoadEnable && !enableScrollAfterDisabled) {
            return false;
        }

        if (!indicator.isInStartPosition()) {
            return true;
        } else {
            // A low-end device with pull-load disabled cannot start a pull-up from the start
            // position.
            if (!DeviceChecker.isLowEndDevice() || pullLoadEnable) {
                return isAtBottom();
            }
        }
        return false;
    }

    public void setHeaderAnimColor(int color) {
        if (refreshView instanceof HeaderView) {
            ((HeaderView) refreshView).setAnimColor(color);
        }
    }

    /**
     * Colors both header and footer, each only when it is the default type. Header or footer views
     * from overridden factories of other types are left as they are.
     */
    public void setAnimColor(int color) {
        if (refreshView instanceof HeaderView) {
            ((HeaderView) refreshView).setAnimColor(color);
        }
       if (loadView instanceof FooterView) {
            ((FooterView) loadView).setAnimColor(color);
        }
    }

    public void setEnableScrollAfterDisabled(boolean enableScrollAfterDisabled) {
        this.enableScrollAfterDisabled = enableScrollAfterDisabled;
    }
}
