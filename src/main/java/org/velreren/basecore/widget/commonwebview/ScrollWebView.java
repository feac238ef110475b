/*
 * WebView with a pull-down effect. When a drag would scroll above the top of the page, it shows
 * the head TextView and shifts the whole view down by the drag distance divided by dragRatio. On
 * release it animates back to 0. onTouchEvent and overScrollBy both feed vertical deltas to
 * moveContent. They share headShowing, touchReleased and skipOverScroll, plus scrollOffset, the
 * summed drag that is negative while pulling down. setOverScrollMode and isPrivateBrowsingEnabled
 * are wrapped to absorb exceptions from the base class.
 */
package org.velreren.basecore.widget.commonwebview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.TextView;

import org.velreren.android.corejar.debug.DebugLog;

public class ScrollWebView extends WebView {
    /**
     * Y of the previous touch event. A move's delta is previous minus current, so it is positive
     * when the finger moves up.
     */
    private int lastTouchY;
    private ValueAnimator scrollAnimator;
    private int scrollOffset;
    private TextView headView;
    /**
     * Cached result of getHeadTextHeight; 0 means not measured yet.
     */
    private int headTextHeight;
    private final double dragRatio = 3.5d;
    private boolean scrollEnabled = true;
    private boolean headShowing = false;
    private boolean touchReleased = false;
    /**
     * One-shot flag set by onTouchEvent that makes the next overScrollBy pin the page at its top.
     */
    private boolean skipOverScroll = false;
    private boolean moveHeadText = true;
    public boolean touchConsumed = false;

    public ScrollWebView(Context context) {
        super(context);
        this.scrollOffset = 0;
        this.headTextHeight = 0;
    }

    public ScrollWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.scrollOffset = 0;
        this.headTextHeight = 0;
    }

    public ScrollWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.scrollOffset = 0;
        this.headTextHeight = 0;
    }

    public void setHeadView(TextView textView) {
        this.headView = textView;
    }

    public void setScrollEnable(boolean enable) {
        this.scrollEnabled = enable;
    }

    /**
     * While the finger is down, each scroll delta also drives the pull. When the head is showing,
     * deltaY becomes -scrollY, so scrollY + deltaY is 0 and the page stays at its top: scrollY 30
     * gives deltaY -30. After release, flings no longer move the pull.
     */
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (this.scrollEnabled) {
            if (!this.touchReleased) {
                moveContent(deltaY);
                if (this.headShowing) {
                    deltaY = -scrollY;
                }
            }
            if (this.skipOverScroll) {
                deltaY = -scrollY;
                this.skipOverScroll = false;
            }
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * Any Throwable from the base call is printed and swallowed, so callers never see it.
     */
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        this.touchConsumed = false;
        if (this.scrollEnabled) {
            // ACTION_DOWN starts a fresh gesture: the pull state is cleared and the start Y is
            // kept.
            if (event.getAction() == 0) {
                this.headShowing = false;
                this.scrollOffset = 0;
                this.touchReleased = false;
                lastTouchY = (int) event.getY();
            } else if (event.getAction() == 1 || event.getAction() == 3) {
                if (this.headShowing) {
                    // On ACTION_UP or ACTION_CANCEL the view animates back to 0 from its current
                    // damped offset, computed with the same formula as moveContent, and the head
                    // text snaps back.
                    animateTranslation(Math.abs((int) ((((double) this.scrollOffset) / 3.5d) + 0.5d)), 0);
                    if (this.moveHeadText && this.headView != null) {
                        this.headView.setTranslationY(0.0f);
                    }
                }
                this.touchReleased = true;
            }
            // A move while the head shows is handled here and returns true without calling super,
            // so the WebView does not scroll. If this move hid the head, skipOverScroll is set and
            // the event falls through to super.
            if (!this.touchReleased && event.getAction() == 2 && this.headShowing) {
                int deltaY = lastTouchY - ((int) event.getY());
                lastTouchY = (int) event.getY();
                moveContent(deltaY);
                if (this.headShowing) {
                    return true;
                }
                this.skipOverScroll = true;
            }
            // Updated for every event, so the next move's delta starts from here.
            lastTouchY = (int) event.getY();
            return super.onTouchEvent(event);

        }
        return super.onTouchEvent(event);
    }

    /**
     * Takes the vertical delta of one drag step. With scrollY 0, the head hidden and deltaY -20,
     * the head is shown and scrollOffset becomes -20. Then -20 / 3.5 + 0.5 = -5.21 truncates to
     * -5, so the view moves down 5 px. A positive scrollOffset while the page is not above the top
     * hides the head and resets both translations. While the head shows with a positive
     * scrollOffset, the translation is left as it was.
     */
    private void moveContent(int deltaY) {
        // The pull starts once the scroll would go above the top of the page.
        if (getScrollY() + deltaY < 0) {
            if (!this.headShowing) {
                showHeadView();
                DebugLog.v("ScrollWebView", "show head view");
            }
            this.headShowing = true;
        } else if (this.scrollOffset > 0) {
            if (this.headShowing) {
                hideHeadView();
                DebugLog.v("ScrollWebView", "hide head view");
            }
            this.headShowing = false;
        }
        if (this.headShowing) {
            this.scrollOffset += deltaY;
            if (this.scrollOffset <= 0) {
                // the pull distance is damped by dragRatio
                int deltaY2 = Math.abs((int) ((((double) this.scrollOffset) / this.dragRatio) + 0.5d));
                setTranslationY((float) deltaY2);
                // The head text moves by half of how far the view moved beyond the text height: 40
                // px moved and a height of 30 give 5 px. The null check keeps getHeadTextHeight
                // from running without a head view.
                if (this.moveHeadText && this.headView != null && deltaY2 >= getHeadTextHeight()) {
                    this.headView.setTranslationY((deltaY2 - getHeadTextHeight()) / 2.0f);
                    return;
                }
                return;
            }
            return;
        }
        setTranslationY(0.0f);
        if (this.moveHeadText && this.headView != null) {
            this.headView.setTranslationY(0.0f);
        }
    }

    private void showHeadView() {
        if (this.headView != null) {
            this.headView.setVisibility(View.VISIBLE);
        }
    }

    private void hideHeadView() {
        if (this.headView != null) {
            this.headView.setVisibility(View.GONE);
        }
    }

    /**
     * Measured once: twice the top padding plus the font's descent minus ascent. Padding 10,
     * descent 8 and ascent -30 give 58. It needs a non-null head view.
     */
    private int getHeadTextHeight() {
        if (this.headTextHeight > 0) {
            return this.headTextHeight;
        }
        Paint paint = new Paint();
        paint.setTextSize(this.headView.getTextSize());
        paint.setTypeface(this.headView.getTypeface());
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        this.headTextHeight = (this.headView.getPaddingTop() * 2) + (metrics.descent - metrics.ascent);
        return this.headTextHeight;
    }

    /**
     * Reuses one animator that runs 200 ms with deceleration and sets translationY on every frame.
     */
    private void animateTranslation(int fromValue, int toValue) {
        if (this.scrollAnimator == null) {
            this.scrollAnimator = new ValueAnimator();
        }
        this.scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                ScrollWebView.this.setTranslationY((float) ((Integer) animation.getAnimatedValue()).intValue());
            }
        });
        this.scrollAnimator.setIntValues(new int[]{fromValue, toValue});
        this.scrollAnimator.setDuration(200);
        this.scrollAnimator.setInterpolator(new DecelerateInterpolator());
        this.scrollAnimator.start();
    }

    /**
     * Returns false when the base call throws NullPointerException, logging it instead.
     */
    public boolean isPrivateBrowsingEnabled() {
        boolean result = false;
        try {
            result = super.isPrivateBrowsingEnabled();
        } catch (NullPointerException ex) {
            DebugLog.e("ScrollWebView", "isPrivateBrowsingEnabled null ptr");
        }
        return result;
    }
}
