/*
 * Turns a downward drag at the top of the page into a translation of the whole WebView, revealing
 * a head text view behind it, and animates the view back when the finger lifts. onTouchEvent
 * resets state on each press and tracks moves, while overScrollBy receives the scroll deltas. Both
 * feed updatePull, which decides whether a pull is active and sets the translations. While
 * pulling, the real scroll position is forced back to the top so that only the translation moves.
 */
package com.iqiyi.webcontainer.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.TextView;

public class QYScrollWebView extends WebView {

    /**
     * 拉力大小转换到去头视图偏移
     */
    private final double dampingFactor = 3.5;
    /**
     * 是否使webview滚动
     */
    private boolean scrollEnabled = true;
    /**
     * 是否偏移了webview
     */
    private boolean pulling = false;
    /**
     * 滚动动画
     */
    private ValueAnimator scrollAnimator;
    /**
     * 头部视图
     */
    private TextView headView;
    /**
     * 记录手指是否弹起
     */
    private boolean touchEnded = false;
    /**
     * 上次触摸Y坐标
     */
    private int lastTouchY;
    /**
     * 拉力大小，转换为去头视图偏移大小
     */
    private int accumulatedPull = 0;
    /**
     * onTouchEvent中处理后，overScrollBy中就不再处理
     */
    private boolean skipNextOverScroll = false;
    /**
     * 是否同步偏移头部视图
     */
    private boolean syncHeadTranslation = true;
    /**
     * 头部视图文本高度
     */
    private int headTextHeight = 0;

    public QYScrollWebView(Context context) {
        super(context);
        setOverScrollMode(WebView.OVER_SCROLL_ALWAYS);
    }

    public QYScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(WebView.OVER_SCROLL_ALWAYS);
    }

    public QYScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(WebView.OVER_SCROLL_ALWAYS);
    }


    /**
     * 设置头视图后才会有偏移上拉去头效果
     *
     * @param headView
     */
    public void setHeadView(TextView headView) {
        // Without a head view the pull still translates the WebView; only showing, hiding and
        // moving the head are skipped.
        this.headView = headView;
    }

    /**
     * 设置是否滚动
     *
     * @param scrollEnabled
     */
    public void setScrollEnable(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        // 如果滚动被设置为不可用，返回最外层父类继续处理
        if (!scrollEnabled) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        // Once the finger has lifted, later deltas such as those from a fling leave the pull state
        // alone.
        if (!touchEnded) {
            updatePull(deltaY);

            // 手指没弹起，并且在偏移webview，取消webview自身滚动
            if (pulling) {
                // 取消webview自身滚动，视图回到顶部
                deltaY = scrollY * -1;
            }
        }

        // Set by onTouchEvent on the move that ended a pull, so that for this one delta the page
        // snaps to the top instead of scrolling; it is cleared after use.
        if (skipNextOverScroll) {
            // 手指在滚动的最顶部触摸
            deltaY = scrollY * -1;
            skipNextOverScroll = false;
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void setOverScrollMode(int mode) {

        // A throwable whose stack trace shows that no WebView provider could be loaded is printed
        // and swallowed, so construction does not fail here; any other throwable is rethrown.
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable t) {
            String uncatched = "";

            if (t.getCause() == null) {
                uncatched = t.toString();
            } else {
                uncatched = t.getCause().toString();
            }

            String debugInfo = Log.getStackTraceString(t);


            if (debugInfo.contains("android.content.pm.PackageManager$NameNotFoundException")
                    || debugInfo.contains("java.lang.RuntimeException: Cannot load WebView")
                    || debugInfo.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
                // Missing Webview.
                t.printStackTrace();
            } else
                throw t;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 默认事件都没有被消耗
        consumed = false;

        // 如果滚动被设置为不可用，返回最外层父类继续处理
        if (!scrollEnabled) {
            return super.onTouchEvent(ev);
        }

        // Each press starts with accumulatedPull at 0 and a fresh start Y.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 刚刚按下，设置状态为没有处于拉动状态
            pulling = false;
            accumulatedPull = 0;
            touchEnded = false;
            lastTouchY = (int) ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // The release animation runs from the current translation to 0 over 200 ms. The
            // translation is recomputed with the same rounding as updatePull, so an
            // accumulatedPull of -70 gives (int)(-20 + 0.5) = -19, and 19 px.
            if (pulling) {
                // convert {accumulatedPull} to pixels
                int lastTranslation = Math.abs((int) ((accumulatedPull / dampingFactor) + 0.5));

                animateTranslationTo(lastTranslation, 0);

                if (syncHeadTranslation && null != headView) {
                    headView.setTranslationY(0);
                }
            }

            // Set on both release and cancel, so overScrollBy stops calling updatePull until the
            // next press.
            touchEnded = true;
        }


        // 满足条件进行处理
        if (!touchEnded && ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Only an active pull is handled here; a pull that has not yet started can only begin
            // in overScrollBy.
            if (pulling) {
                // Same sign as the scroll deltas: a finger moving down 12 px gives -12, which
                // deepens the pull.
                int diffTouchY = lastTouchY - (int) ev.getY();
                lastTouchY = (int) ev.getY();


                updatePull(diffTouchY);

                // 手指没弹起，并且在偏移webview，不让webview滚动
                if (pulling) {
                    return true;
                } else {
                    // 手指在滚动的最顶部触摸
                    skipNextOverScroll = true;
                }
            }
        }

        // Recorded before the superclass sees the event, so the next move is measured from this
        // one.
        lastTouchY = (int) ev.getY();

        // result 表示事件是否被处理
        boolean result = super.onTouchEvent(ev);

        return result;
    }

    /**
     * 事件是否被消耗，每次触摸时重置为false
     */
    public boolean consumed = false;

    /**
     * 更新 {@code webview} 偏移状态，更新 {@code webview} 与去头视图translationY的偏移
     *
     * @param offset webview偏移量
     */
    private void updatePull(int offset) {
        // 当滚动小于等于本视图顶部时，且仍然继续向上拉，打开头视图
        if (getScrollY() + offset < getTop()) {
            // A pull starts when the offset would put the scroll position above the view's top,
            // which with top 0 and scrollY 0 means any negative offset. The head is shown only on
            // that transition.
            if (!pulling) {
                showHeadView();
                Log.v("ScrollWebView", "show head view");
            }
            pulling = true;
        } else if (accumulatedPull > 0) {
            // A pull ends only after accumulatedPull has turned positive, that is once the finger
            // has moved back above where the pull began; smaller upward moves just shrink it.
            if (pulling) {
                hideHeadView();
                Log.v("ScrollWebView", "hide head view");
            }
            pulling = false;
        }

        // webview处于偏移状态
        if (pulling) {
            // When this sum turns positive the translation is left as it is; the next call then
            // ends the pull and resets it to 0.
            accumulatedPull += offset;
            if (accumulatedPull <= 0) {
                //转化为translationY像素移动值
                int translation = Math.abs((int) ((accumulatedPull / dampingFactor) + 0.5));
                setTranslationY(translation);

                //同webview偏移
                if (syncHeadTranslation && null != headView && translation >= getHeadTextHeight()) {
                    // The head moves only once the translation passes the head text height, and
                    // then by half the excess: a height of 80 and a translation of 120 move it 20
                    // px.
                    headView.setTranslationY((translation - getHeadTextHeight()) / 2.0f);
                }
            }
        } else {
            setTranslationY(0);

            if (syncHeadTranslation && null != headView) {
                headView.setTranslationY(0);
            }
        }
    }

    /**
     * 打开去头视图
     */
    private void showHeadView() {
        if (null != headView) {
            headView.setVisibility(VISIBLE);
        }
    }

    /**
     * 关闭去头视图
     */
    private void hideHeadView() {
        if (null != headView) {
            headView.setVisibility(GONE);
        }
    }

    /**
     * 获取头部视图文本高度
     *
     * @return 头视图文本高度
     */
    private int getHeadTextHeight() {
        // Computed on first use and then cached; headView must be set. With ascent -40, descent 10
        // and top padding 15 the height is 50 + 30 = 80.
        if (headTextHeight <= 0) {
            final Paint paint = new Paint();
            paint.setTextSize(headView.getTextSize());
            paint.setTypeface(headView.getTypeface());

            final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            headTextHeight = fm.descent - fm.ascent + 2 * headView.getPaddingTop();
        }

        return headTextHeight;
    }

    /**
     * 平滑移动webview，开始高度值需要是正数
     *
     * @param start 开始偏移量，必须为正数
     * @param end   结束偏移量
     */
    private void animateTranslationTo(int start, int end) {
        // The animator is created once and reused. setIntValues makes getAnimatedValue return an
        // Integer, which the update listener casts.
        if (scrollAnimator == null) {
            scrollAnimator = new ValueAnimator();
        }

        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int y = (Integer) animation.getAnimatedValue();
                setTranslationY(y);
            }
        });

        scrollAnimator.setIntValues(start, end);
        scrollAnimator.setDuration(200);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.start();
    }
}
