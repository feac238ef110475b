/*
 * Horizontal strip whose items live in one inner LinearLayout; a long-pressed item can be dragged
 * to reorder them. The path runs as follows. onInterceptTouchEvent records the touch position.
 * onLongClick then hides the pressed item and reports onDragStart. Each ACTION_MOVE in
 * onTouchEvent reports onDragMove, auto-scrolls by a speed from computeScrollSpeed, and asks
 * findTargetPosition where the item should go. moveBack/ForwardWithAnimation then move the view
 * inside the container and update selectedPosition. ACTION_UP or CANCEL reports onItemDrop.
 * isDragging, selectedPosition, selectedView and itemRect are shared by all of these for one drag.
 */
package com.velreren.papaqi.videoeditor.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.prefs.AppPrefs;

public class PPQHorizontalScrollViewWithDragAndDrop extends HorizontalScrollView implements OnLongClickListener {
    private static final String TAG = PPQHorizontalScrollViewWithDragAndDrop.class.getSimpleName();

    /**
     * Coordinates are for a floating copy of the dragged item: a top-left corner centred on the
     * finger plus the item's size, and for a drop the left/top of the item's global visible rect
     * in its final slot.
     */
    public static interface DragListener {
        public void onDragStart(int position, int x, int y, int width, int height);

        public void onDragMove(int x, int y, int width, int height);

        public void onItemDrop(int position, int x, int y);
    }

    private Context context;

    private DragListener listener;

    private LinearLayout container;

    /**
     * selectedPosition is the dragged item's current index in container and follows it after each
     * reorder, so onItemDrop reports the final slot.
     */
    private int selectedPosition;
    private View selectedView;

    /**
     * lastX/lastY are written by every onInterceptTouchEvent call and read by onLongClick, which
     * gets no MotionEvent of its own.
     */
    private int lastX;
    private int lastY;
    /**
     * During a drag downX holds the previous event's x, so each move scrolls by the change since
     * the last move only.
     */
    private int downX;
    private boolean isDragging = false;
    /**
     * itemRect is filled once per long press with the item's global visible rect; its size is then
     * reused by every move, hit test and animation width of that drag.
     */
    private Rect itemRect;
    private boolean isReady = false;
    private int scrollSpeed;
    private boolean dragEnabled = true;

    public PPQHorizontalScrollViewWithDragAndDrop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    public PPQHorizontalScrollViewWithDragAndDrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public PPQHorizontalScrollViewWithDragAndDrop(Context context) {
        super(context);
        this.initView(context);
    }

    /**
     * addView(container) runs while there are no children yet, so container becomes the scroll
     * view's single direct child and every later addView goes into it.
     */
    private void initView(Context context) {
        this.context = context;
        itemRect = new Rect();
        container = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(layoutParams);
        addView(container);
    }

    @Override
    public void addView(View child) {
        // Children added this way into container get wrap-content size but no long-click listener,
        // so only items added through addViewAt can start a drag.
        if (getChildCount() > 0) {
            container.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            super.addView(child);
            child.setOnLongClickListener(this);
        }
    }

    /**
     * Does nothing before the container exists; otherwise inserts at index and registers the long
     * press that starts a drag.
     */
    public void addViewAt(View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) {
            container.addView(child, index, params);
            child.setOnLongClickListener(this);
        }
    }

    public int getChildItemCount() {
        if (container == null) {
            return 0;
        } else {
            return container.getChildCount();
        }
    }

    /**
     * An index at or past the item count gives null from LinearLayout.getChildAt.
     */
    public View getChildItemAt(int index) {
        if (container == null || index < 0) {
            return null;
        } else {
            return container.getChildAt(index);
        }
    }

    public void setOnItemSelectedListener(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        AppLogger.logDebug(TAG, "onLongClick (", lastX, ", ", lastY, ")");
        int size = getChildItemCount();
        // With one item there is nothing to reorder, so the long press is consumed without
        // starting a drag.
        if (size > 1 && !isDragging) {
            for (int i = 0; i < size; i++) {
                View childView = getChildItemAt(i);
                if (childView.equals(v)) {
                    v.getGlobalVisibleRect(itemRect);
                    int width = itemRect.width();
                    int halfWidth = (itemRect.right - itemRect.left) / 2;
                    int halfHeight = (itemRect.bottom - itemRect.top) / 2;
                    // Without a listener the item stays visible and isDragging stays false, though
                    // selectedView and selectedPosition are still set below.
                    if (listener != null) {
                        childView.setVisibility(INVISIBLE);
                        // Example: itemRect 100,500-300,600 and last touch (250,40) give halfWidth
                        // 100 and halfHeight 50, so onDragStart gets x=150 and y=40-50+500=490,
                        // centring the item under the finger with itemRect.top added to the local
                        // touch y.
                        listener.onDragStart(i, lastX - halfWidth, lastY - halfHeight + itemRect.top, width, itemRect.height());
                        isDragging = true;
                    }
                    selectedView = null;
                    selectedView = childView;
                    selectedPosition = i;
                    AppLogger.logDebug(TAG, "selected position == " + selectedPosition);
                    return true;
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        AppLogger.logDebug(TAG, "onInterceptTouchEvent (", x, ", ", y, ")");
        // Position is stored before any check, so onLongClick sees it even when dragging is
        // disabled.
        lastX = x;
        lastY = y;
        int size = getChildItemCount();
        boolean result = false;
        // With fewer than two items or drag disabled this returns false without consulting
        // HorizontalScrollView, leaving every event to the children.
        if (size > 1 && dragEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    // Ending the gesture mid-drag reports the drop at the item's current global
                    // left/top, clears isDragging and shows the item again.
                    if (isDragging && listener != null) {
                        View view = getChildItemAt(selectedPosition);
                        Rect rect = new Rect();
                        view.getGlobalVisibleRect(rect);
                        listener.onItemDrop(selectedPosition, rect.left, rect.top);
                        isDragging = false;
                        AppLogger.logDebug(TAG, "selectedView visible");
                        selectedView.setVisibility(VISIBLE);
                    }
                    break;
            }

            // HorizontalScrollView's own interception decides whether later events of the gesture
            // reach onTouchEvent.
            result = super.onInterceptTouchEvent(ev);
            AppLogger.logDebug(TAG, "onInterceptTouch result: " + result, ", action: " + ev.getAction());
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        AppLogger.logDebug(TAG, "onTouchEvent (", x, ", ", y, ")");

        // Half sizes come from the rect captured at long press, not from the item's current
        // position.
        int halfWidth = (itemRect.right - itemRect.left) / 2;
        int halfHeight = (itemRect.bottom - itemRect.top) / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // This path reports the drop and consumes the event but does not touch the item's
                // visibility; setSelectedViewVisible can set it.
                if (listener != null && isDragging) {
                    isDragging = false;
                    View view = getChildItemAt(selectedPosition);
                    Rect rect = new Rect();
                    view.getGlobalVisibleRect(rect);
                    if (listener != null) {
                        listener.onItemDrop(selectedPosition, rect.left, rect.top);
                    }
                    return result;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging && listener != null) {
                    // Each move reports the floating copy's top-left with the same centring as
                    // onDragStart, then may auto-scroll and reorder.
                    selectedView.setVisibility(INVISIBLE);
                    AppLogger.logDebug(TAG, "move to x :" + (x - halfWidth));
                    listener.onDragMove(x - halfWidth, y - halfHeight + itemRect.top, itemRect.width(), itemRect.height());
                    // isInBounds only checks that y + halfHeight is positive; x is not tested.
                    if (isInBounds(x, y + halfHeight)) {
                        int viewPosition = findTargetPosition(x, y, halfWidth, halfHeight);
                        int currentScrollOffset = getScrollOffset();
                        scrollSpeed = computeScrollSpeed(x - halfWidth, x + halfWidth);
                        // Example: speed 4 and a 10 px move right since the last event scroll 40
                        // px right of the current offset; a 10 px move left scrolls 40 px back.
                        if ((x - downX) > 0) {
                            smoothScrollTo(scrollSpeed * (x - downX) + currentScrollOffset, 0);
                        } else {
                            smoothScrollTo(currentScrollOffset - scrollSpeed * (downX - x), 0);
                        }
                        // A lower target index shifts the items in between one slot right; a
                        // higher one shifts them one slot left.
                        if (selectedPosition > viewPosition) {
                            moveBackWithAnimation(selectedPosition, viewPosition, itemRect.right - itemRect.left);
                        } else if (selectedPosition < viewPosition) {
                            moveForwardWithAnimation(selectedPosition, viewPosition, itemRect.right - itemRect
                                    .left);
                        }

                    }
                    // Resets the reference so the next move's delta starts from here.
                    downX = x;
                    return result;
                }
                break;
            default:
                break;

        }
        AppLogger.logDebug(TAG, "MotionEvent: action: " + event.getAction());
        // Events not consumed by a drag fall through to normal scroll handling.
        result = super.onTouchEvent(event);

        return result;
    }

    public int getScrollRange() {
        return computeHorizontalScrollRange();
    }

    public int getScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    /**
     * Needs a prior long press; selectedView is null until then.
     */
    public void setSelectedViewVisible(boolean visible) {
        if (visible) {
            selectedView.setVisibility(VISIBLE);
        } else {
            selectedView.setVisibility(INVISIBLE);
        }
    }

    public void removeAllItems() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    private boolean isInBounds(int x, int y) {
        return y > 0;
    }

    /**
     * Scans the other items in index order and returns the first one whose visible rect the
     * dragged span x-halfWidth..x+halfWidth covers past its middle from either side; if none, it
     * keeps selectedPosition. Example: span 150..350 and a child at 100..300 (width 200): 100<150
     * and 300-100=200>150, so that child's index wins.
     */
    private int findTargetPosition(int x, int y, int halfWidth, int halfHeight) {
        int left = x - halfWidth;
        int right = x + halfWidth;
        Rect rect = new Rect();
        int viewPosition = selectedPosition;
        for (int i = 0; i < getChildItemCount(); i++) {
            View currentView = getChildItemAt(i);
            if (i != selectedPosition && currentView != null) {
                currentView.getGlobalVisibleRect(rect);
                int currentLeft = rect.left;
                int currentRight = rect.right;

                // Items whose visible rect has top 0 are skipped and can never become the target.
                if (rect.top == 0) {
                    continue;
                }
                // if view intersects with selected, the position should be
                // changed
                if (((currentLeft < left) && (currentRight - 0.5 * rect.width() > left))
                        || (((currentLeft + 0.5 * rect.width()) < right) && (currentRight > right))) {
                    return i;
                }
            }
        }
        AppLogger.logDebug(TAG, "viewPosition:" + viewPosition);
        return viewPosition;
    }

    /**
     * 500 ms slide from a horizontal offset of width pixels back to the item's laid-out place; it
     * is null for an item with no visible width, so such items are not animated.
     */
    private Animation createForwardAnimation(int i, int width) {
        Rect rect = new Rect();
        getChildItemAt(i).getGlobalVisibleRect(rect);
        if (rect.width() == 0) {
            return null;
        }
        Animation inAnimation = new TranslateAnimation(Animation.ABSOLUTE, width, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        inAnimation.setDuration(500);
        return inAnimation;
    }

    private Animation createBackwardAnimation(int i, int width) {
        Rect rect = new Rect();
        getChildItemAt(i).getGlobalVisibleRect(rect);
        if (rect.width() == 0) {
            return null;
        }
        Animation inAnimation = new TranslateAnimation(Animation.ABSOLUTE, width, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        inAnimation.setDuration(500);
        return inAnimation;
    }

    /**
     * After the view is reinserted at toPosition, items toPosition+1..fromPosition sit one slot
     * right, and each starts width pixels to the left so it appears to slide over;
     * selectedPosition then follows the view.
     */
    private void moveBackWithAnimation(int fromPosition, int toPosition, int width) {
        AppLogger.logDebug(TAG, "backmovewithAnimation called()");
        View view = container.getChildAt(fromPosition);
        container.removeView(view);
        container.addView(view, toPosition);
        for (int i = toPosition + 1; i <= fromPosition; i++) {
            View child = container.getChildAt(i);
            Animation animation = createBackwardAnimation(i, 0 - width);
            if (animation != null) {
                child.startAnimation(animation);
            }
        }
        selectedPosition = toPosition;
        invalidate();
    }

    /**
     * Mirror case: items fromPosition..toPosition-1 sit one slot left and slide in from width
     * pixels to the right.
     */
    private void moveForwardWithAnimation(int fromPosition, int toPosition, int width) {
        AppLogger.logDebug(TAG, "forwardmovewithAnimation called()");
        View view = container.getChildAt(fromPosition);
        container.removeView(view);
        container.addView(view, toPosition);
        for (int i = fromPosition; i < toPosition; i++) {
            View child = container.getChildAt(i);
            Animation animation = createForwardAnimation(i, width);
            if (animation != null) {
                child.startAnimation(animation);
            }
        }
        selectedPosition = toPosition;
        invalidate();
    }

    // Ratio of the remaining scroll distance to the free screen space on each side of the dragged item
    private int computeScrollSpeed(int left, int right) {
        int range = getScrollRange();
        int offset = getScrollOffset();
        int leftDistance = offset + left;
        int rightDistance = range - (offset + right);
        float leftSpace = left;
        if (leftSpace <= 0) {
            leftSpace = 0;
        }
        float rightSpace = AppPrefs.getScreenWidth(context) - right;
        if (rightSpace <= 0) {
            rightSpace = 0;
        }
        // Example: range 2000, offset 300, span 100..300 and screen width 1080 give 400/100 = 4 on
        // the left and 1400/780 = 1 on the right, so the speed is 4; a side with no free space
        // counts as 0.
        int leftSpeed = leftSpace > 0 ? (int) Math.floor(leftDistance / leftSpace) : 0;
        int rightSpeed = rightSpace > 0 ? (int) Math.floor(rightDistance / rightSpace) : 0;
        return Math.max(leftSpeed, rightSpeed);
    }
}
