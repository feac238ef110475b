package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Two pages side by side, each one screen wide: the main page (0) and a page revealed from the
 * right (1). A swipe snaps to the nearer page. The listener hears each change of page, with
 * manually true when the code turned the page (scrollToPage) and false when the user swiped.
 */
public class RevealScrollView extends HorizontalScrollView {

    public interface RevealListener {
        void onRevealStateChanged(int state, boolean manually);
    }

    private RevealListener listener;
    private boolean canScroll = true;
    private int page;

    public RevealScrollView(Context context) {
        this(context, null);
    }

    public RevealScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setListener(RevealListener listener) {
        this.listener = listener;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public boolean isScrollEnabled() {
        return canScroll;
    }

    public void scrollToPage(int target, boolean smooth) {
        int x = target * getWidth();
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
        setPage(target, true);
    }

    private void setPage(int target, boolean manually) {
        if (target != page) {
            page = target;
            if (listener != null) {
                listener.onRevealStateChanged(page, manually);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int target = getScrollX() > getWidth() / 2 ? 1 : 0;
            smoothScrollTo(target * getWidth(), 0);
            setPage(target, false);
        }
        return handled;
    }
}
