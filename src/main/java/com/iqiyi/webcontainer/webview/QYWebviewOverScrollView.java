/*
 * Lets a container holding a QYWebviewCore be dragged vertically when the page is at its top: it
 * moves its own scroll offset with damping and springs back on release. setContentView turns off
 * the webview's own over-scroll and watches its scroll position to set scrollAtTop, which gates
 * interception. After interception, onTouchEvent passes damped deltas to overScrollBy, and
 * OverScroller returns the offset to 0 through computeScroll and onOverScrolled.
 */
package com.iqiyi.webcontainer.webview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

public class QYWebviewOverScrollView extends LinearLayout {

    /**
     * lastX and lastY hold the press position seen during interception and serve only the 5 px
     * threshold; lastTouch holds the previous move, from which deltas are computed.
     */
    private float lastX;
    private float lastY;

    // 滑动去头
    private PointF lastTouch = new PointF();
    private OverScroller scroller;
    // 判断是否滚动到顶部
    private boolean scrollAtTop = true;

    private int activePointerId = -1;


    public QYWebviewOverScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public QYWebviewOverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public QYWebviewOverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setContentView(QYWebviewCore webview) {
        // 关闭webview自身的越界效果
        webview.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 实现一个监听，看看是否网页滚动到顶部了
        webview.setOnScrollChangedCallback(new QYWebviewCore.ScrollChangedCallback() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY) {
                // scrollAtTop becomes false when the webview reports offset 0, which enables
                // interception. Any other offset sets it to true, provided this container's own
                // scroll is not negative.
                if (scrollY == 0) {
                    scrollAtTop = false;
                } else if (getScrollY() >= 0) {
                    scrollAtTop = true;
                }
            }
        });
    }

    protected void init(Context context, AttributeSet attrs) {
        scroller = new OverScroller(getContext());
        setOverScrollMode(LinearLayout.OVER_SCROLL_ALWAYS);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldIntercept = false;

        final int action = ev.getAction();

        if (!scrollAtTop) {
            // 网页滚动到顶部时才拦截
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {

                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }

                    final float x = ev.getX();
                    final float y = ev.getY();

                    lastX = x;
                    lastY = y;

                    lastTouch.set(x, y);
                    activePointerId = ev.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float x = ev.getX();
                    final float y = ev.getY();

                    // A move is taken over once it strays more than 5 px from the press on either
                    // axis, and either the finger has moved down or the container is already
                    // offset. For example, a press at y 100 followed by a move to 108 gives -8 and
                    // is intercepted.
                    if ((lastX - x < -5 || lastX - x > 5 || lastY - y < -5 || lastY - y > 5)
                            && (lastY - y < 0 || getScrollY() != 0)) {
                        // 移动超过阈值，拦截事件自己处理
                        Log.e("hhhh", " " + (lastY - y));
                        shouldIntercept = true;
                    }
                    break;
                }
            }
        }

        return shouldIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                final float x = ev.getX();
                final float y = ev.getY();


                lastTouch.set(x, y);
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                final int activePointerIndex = ev.findPointerIndex(activePointerId);

                if (activePointerIndex >= 0) {
                    final float x = ev.getX(activePointerIndex);
                    final float y = ev.getY(activePointerIndex);

                    Log.v("sdsad", " " + getScrollY() + " " + (lastY - y));

                    // 下拉的判断逻辑
                    // 直接调用scrollTo滚动到起始位置
                    if (getScrollY() > 0) {
                        // 默认起始位置是 0,0
                        scrollTo(0, 0);
                        // A positive offset is dropped at once, so only downward pulls persist.
                        // Setting the flag stops interception until the webview reports offset 0
                        // again.
                        scrollAtTop = true;
                    }

                    // 差值除以阻尼系数，看起来更渐近
                    int y_scroll = (int) (lastTouch.y - y) / 4;
                    // The cast comes before the division, so the result is truncated toward zero:
                    // a 40 px downward move gives -10, and -7.5 gives -1. With ranges of 0, the
                    // offset stays between -500 and 500 and X stays at 0.
                    overScrollBy((int) (lastTouch.x - x), y_scroll, getScrollX(), getScrollY(),
                            0, 0,
                            0, 500, true);

                    lastTouch.set(x, y);
                    invalidate();
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // springBack aims at 0 on both axes, and computeScroll plays out the animation it
                // starts.
                if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, 0)) {
                    invalidate();
                }

                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
        }

        // Always consumes the event, so the rest of an intercepted gesture keeps arriving here.
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller != null) {
            if (scroller.computeScrollOffset()) {
                final int oldX = getScrollX();
                final int oldY = getScrollY();
                final int x = scroller.getCurrX();
                final int y = scroller.getCurrY();

                if (oldX != x || oldY != y) {
                    // Animated positions go through overScrollBy just as touch moves do, so the
                    // same 500 px limit applies.
                    overScrollBy(x - oldX, y - oldY, oldX, oldY, 0, 0, 0, 500, false);
                }

                postInvalidate();
            }
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (!scroller.isFinished()) {
            super.scrollTo(scrollX, scrollY);

            // Reaching a limit during the animation restarts the spring-back toward 0.
            if (clampedX || clampedY) {
                scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, 0);
            }
        } else {
            super.scrollTo(scrollX, scrollY);
        }

        awakenScrollBars();
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }
}
