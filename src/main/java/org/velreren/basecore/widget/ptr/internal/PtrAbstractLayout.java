/*
 * Provides the base layout for pull-to-refresh and pull-to-load-more around one content view, with
 * an optional header above it and a load view below. Touch events flow from dispatchTouchEvent and
 * onInterceptTouchEvent into onTouchEvent, which turns finger movement into movePull.
 * ScrollRunnable feeds animated deltas into the same movePull, so drags and animations change the
 * position the same way. Every nonzero move passes through updatePosition, which shifts the
 * children, advances the Status state machine and notifies the PtrUICallbackHolder. The shared
 * PtrIndicator holds the current offset: positive means the content is pulled down toward refresh,
 * negative means pulled up toward load.
 */
package org.velreren.basecore.widget.ptr.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.FloatUtils;
import org.velreren.widget.R;

/**
 * V is the type of the content view; subclasses supply it through setContentView.
 */
public abstract class PtrAbstractLayout<V extends View> extends FrameLayout {
    /**
     * Id of the finger whose movement drives the pull. It is -1 until the first touch and is
     * replaced by each new pointer that goes down.
     */
    private int activePointerId = -1;
    /**
     * Y of the last down event, or of the point where interception began; drag distance is
     * measured from it against touchSlop.
     */
    private float lastMotionY;
    protected V contentView;
    protected View refreshView;
    protected View loadView;
    private View touchTarget;
    /**
     * Animates the position to a target offset. Its running flag tells cancelIfRunning whether a
     * new touch must interrupt it.
     */
    private PtrAbstractLayout<V>.ScrollRunnable scrollTask;

    /**
     * The Status constants are compared by ordinal, so their declaration order is part of this
     * class's rules.
     */
    protected Status status = Status.PTR_STATUS_INIT;
    /**
     * While set, onScrollFinished calls onRelease once the autoRefresh animation ends and then
     * clears it.
     */
    protected boolean autoRefreshing = false;
    protected boolean autoLoading = false;
    protected boolean pullRefreshEnable = true;
    protected boolean autoLoadEnable = false;
    protected boolean pullLoadEnable = true;
    /**
     * Becomes true once the current gesture passes touchSlop in an allowed direction.
     * onInterceptTouchEvent returns it, and dispatchTouchEvent clears it on up or cancel.
     */
    protected boolean moving = false;
    /**
     * Pixels taken off the bottom of the content view in layoutChildren.
     */
    protected int headerOffset = 0;

    private PtrAbstractLayout<V>.StopRunnable stopTask = new StopRunnable();

    protected OnRefreshListener refreshListener;
    private int touchSlop = 0;

    /**
     * Limits the content view to one synthetic cancel per gesture; reset on up or cancel.
     */
    private boolean cancelSent = false;

    private List<View> extraViews = new ArrayList<>();
    protected PtrIndicator indicator = new PtrIndicator();


    /**
     * Receives every lifecycle call this layout makes. setRefreshView and setLoadView register
     * VideoOverlay children with it.
     */
    protected PtrUICallbackHolder uiHandler = new PtrUICallbackHolder();

    public PtrAbstractLayout(Context context) {
        this(context, null);
    }

    public PtrAbstractLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrAbstractLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.uiHandler.onInit(this, this.indicator);
        this.scrollTask = new PtrAbstractLayout.ScrollRunnable(context);
        // A finger must move this far before onInterceptTouchEvent takes the gesture from the
        // children.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        readAttributes(context, attrs, defStyle, 0);
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public PtrAbstractLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.uiHandler.onInit(this, this.indicator);
        this.scrollTask = new PtrAbstractLayout.ScrollRunnable(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads the three enable flags from XML; the defaults are load enabled, auto load off and
     * refresh enabled. The TypedArray is recycled as the platform requires.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PtrAbstractLayout, defStyle, defStyleRes);
        if (a != null) {
            pullLoadEnable = a.getBoolean(R.styleable.PtrAbstractLayout_load_enable, true);
            autoLoadEnable = a.getBoolean(R.styleable.PtrAbstractLayout_load_auto, false);
            pullRefreshEnable = a.getBoolean(R.styleable.PtrAbstractLayout_refresh_enable, true);
            a.recycle();
        }
    }

    /**
     * Subclasses report whether the content allows a downward pull from rest. The answer gates
     * both interception and moves in onTouchEvent; canPullUp does the same for upward pulls.
     */
    protected abstract boolean canPullDown();

    protected abstract boolean canPullUp();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any animation and pending stop task, and returns every flag, the status and the
        // indicator to their initial values, so a view attached again starts with no pull in
        // progress.
        super.onDetachedFromWindow();
        if (this.scrollTask != null) {
            this.scrollTask.abortScroll();
        }
        if (this.stopTask != null) {
            this.removeCallbacks(this.stopTask);
        }
        this.autoRefreshing = false;
        this.autoLoading = false;
        this.moving = false;
        this.lastMotionY = 0;
        this.cancelSent = false;
        this.status = Status.PTR_STATUS_INIT;
        this.indicator.reset();

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null != this.refreshView) {
            this.measureChildWithMargins(this.refreshView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }

        if (null != this.contentView) {
            this.measureView(this.contentView, widthMeasureSpec, heightMeasureSpec);
        }

        if (null != this.loadView) {
            this.measureChild(this.loadView, widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Works like measureChildWithMargins, except the height takes off only the top margin
     * alongside the vertical padding.
     */
    private void measureView(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, this.getPaddingLeft() + this.getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, this.getPaddingTop() + this.getPaddingBottom() + lp.topMargin, lp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.layoutChildren();
        // The limit is set after layout because it depends on the layout's height; see
        // getMaxPullOffset.
        this.indicator.setMaxPullOffset(this.getMaxPullOffset());
    }

    private void layoutChildren() {
        // Children are placed from the current offset, so a relayout during a pull keeps the
        // content where the finger left it.
        int offset = this.indicator.getCurrentPosition();
        int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        ViewGroup.MarginLayoutParams lp;
        int left;
        int top;
        int right;
        int bottom;
        // The header stays fixed at the top; it is revealed when the content drawn over it moves
        // down.
        if (null != this.refreshView) {
            lp = (ViewGroup.MarginLayoutParams) this.refreshView.getLayoutParams();
            left = paddingLeft + lp.leftMargin;
            top = paddingTop + lp.topMargin;
            right = left + this.refreshView.getMeasuredWidth();
            bottom = top + this.refreshView.getMeasuredHeight();
            this.refreshView.layout(left, top, right, bottom);
        }

        if (null != this.contentView) {
            lp = (ViewGroup.MarginLayoutParams) this.contentView.getLayoutParams();
            left = paddingLeft + lp.leftMargin;
            // Example: with no padding or margin and a pull of 120px, the content's top is at 120.
            top = paddingTop + lp.topMargin + offset;
            right = left + this.contentView.getMeasuredWidth();
            bottom = top + this.contentView.getMeasuredHeight() - headerOffset;
            this.contentView.layout(left, top, right, bottom);
        }

        // The load view hangs just below the content's bottom, so it is revealed when the content
        // moves up.
        if (null != this.loadView && null != this.contentView) {
            lp = (ViewGroup.MarginLayoutParams) this.contentView.getLayoutParams();
            left = paddingLeft + lp.leftMargin;
            top = this.contentView.getBottom() + lp.topMargin;
            right = left + this.loadView.getMeasuredWidth();
            bottom = top + this.loadView.getMeasuredHeight();
            this.loadView.layout(left, top, right, bottom);
        }

        if (null != this.contentView) {
            Iterator<View> iterator = this.extraViews.iterator();

            while (iterator.hasNext()) {
                View ev = iterator.next();
                lp = (ViewGroup.MarginLayoutParams) ev.getLayoutParams();
                left = paddingLeft + lp.leftMargin;
                top = paddingTop + lp.topMargin;
                ev.layout(left, top, left + ev.getMeasuredWidth(), top + ev.getMeasuredHeight());
            }
        }

    }

    /**
     * Runs before interception or any child sees the event, so the indicator learns of every press
     * and release even while a child handles the gesture.
     */
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = MotionEventCompat.getActionMasked(e);
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                this.activePointerId = e.getPointerId(MotionEventCompat.getActionIndex(e));
                this.indicator.onPressDown();
                // A new finger stops a running animation. cancelIfRunning still calls
                // onScrollFinished.
                this.scrollTask.cancelIfRunning();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.cancelSent = false;
                this.moving = false;

                indicator.onRelease();

                // Only a release away from rest needs onRelease to send the content to a trigger
                // point or back to the start.
                if (this.indicator.hasLeftStartPosition()) {
                    this.onRelease();
                }

                break;
            default:
                break;
        }

        // Returns true when touchTarget consumed a non-down event; otherwise the normal
        // FrameLayout dispatch decides.
        return touchTarget != null
                && touchTarget.dispatchTouchEvent(e)
                && e.getAction() != MotionEvent.ACTION_DOWN
                || super.dispatchTouchEvent(e);
    }

    /**
     * Takes the gesture from the children once it counts as a pull. Returning moving as true sends
     * all later events of the gesture to onTouchEvent.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            // 0 and 5 are ACTION_DOWN and ACTION_POINTER_DOWN. The start Y is recorded only when a
            // pull is possible in at least one direction.
            case 0:
            case 5:
                this.activePointerId = ev.getPointerId(MotionEventCompat.getActionIndex(ev));
                if (this.canPullUp() || this.canPullDown()) {
                    this.lastMotionY = ev.getY(MotionEventCompat.getActionIndex(ev));
                    this.moving = false;
                }
                break;
            case 1:
            case 3:
            case 6:
            default:
                break;
            // 2 is ACTION_MOVE.
            case 2:
                int pointerIndex = ev.findPointerIndex(this.activePointerId);
                if (pointerIndex >= ev.getPointerCount() || pointerIndex < 0) {
                    break;
                }

                // While the content is displaced, every move is intercepted so the pull continues
                // under the finger.
                if (!this.indicator.isInStartPosition()) {
                    return true;
                }

                float y2 = ev.getY(pointerIndex);
                float yDiff2 = y2 - this.lastMotionY;
                // Example with touchSlop 24: a down at y 100 and a move to y 130 gives yDiff 30,
                // which starts a pull down if canPullDown holds. A move to y 90 stays within the
                // slop, so nothing happens.
                boolean canDoPullDown = yDiff2 > (float) this.touchSlop && this.canPullDown();
                boolean canDoPullUp = yDiff2 < -((float) this.touchSlop) && this.canPullUp();
                if (this.indicator.isInStartPosition() && (canDoPullDown || canDoPullUp)) {
                    this.lastMotionY = y2;
                    this.moving = true;
                    ViewParent parent;
                    if ((parent = this.getParent()) != null) {
                        // Once the pull has started, ancestors such as a surrounding scroll view
                        // are kept from intercepting the rest of the gesture.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
        }

        return this.moving;
    }

    public void requestLayout() {
        super.requestLayout();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (this.contentView == null) {
            return false;
        } else {
            int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                // Claiming the down event makes the rest of the gesture arrive here.
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int index = event.findPointerIndex(this.activePointerId);
                    if (index < event.getPointerCount() && index >= 0) {
                        this.indicator.onMove((int) event.getY(index));
                        this.indicator.setLastMoveY((int) event.getY(index));
                        // getOffsetY is the movement since the previous move; its sign picks the
                        // direction.
                        float y = this.indicator.getOffsetY();
                        boolean movingDown = (y > 0.0F);
                        // A move down is allowed if the content can be pulled down or is currently
                        // pulled up, since that brings it back toward rest; moving up mirrors
                        // this.
                        boolean canMoveDown = (canPullDown() || this.indicator.isAboveStartPosition());
                        boolean canMoveUp = (canPullUp() || this.indicator.isBelowStartPosition());
                        // By operator precedence, the COMPLETE check applies only to upward moves.
                        if (movingDown && canMoveDown || !movingDown && canMoveUp && this.status != Status.PTR_STATUS_COMPLETE) {
                            // The content gets a single cancel so it stops handling the gesture
                            // itself, for example a press in progress.
                            this.sendCancelEvent(event);
                            this.movePull(y);
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // When only one finger is left, the last Y is cleared so the next gesture
                    // starts fresh.
                    if (event.getPointerCount() == 1) {
                        this.indicator.resetLastMoveY();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The newest finger takes over. Clearing the last Y first keeps the gap
                    // between the two fingers from counting as a jump in position.
                    this.activePointerId = event.getPointerId(MotionEventCompat.getActionIndex(event));
                    index = event.findPointerIndex(this.activePointerId);
                    if (index < event.getPointerCount() && index >= 0) {
                        this.indicator.resetLastMoveY();
                        this.indicator.onMove((int) event.getY(index));
                        return true;
                    }
            }

            return false;
        }
    }

    /**
     * Shared by drags and animations: clamps the target, stores it in the indicator and applies
     * the actual change through updatePosition.
     */
    protected void movePull(float deltaY) {
        if (!FloatUtils.floatsEqual(deltaY, 0.0F)) {
            float to = (float) this.indicator.getCurrentPosition() + deltaY;
            // A single move cannot cross the rest position. Example: at -10 (pulled up), a delta
            // of +30 would give 20, so the target becomes 0 and the applied delta is 10.
            if (this.indicator.isAboveStartPosition() && to > 0.0F || this.indicator.isBelowStartPosition() && to < 0.0F) {
                to = 0.0F;
            }
            float maxPullOffset = getMaxPullOffset();
            // Example: at 100 with a delta of 50 and a limit of 120, the target is 120 and the
            // applied delta is 20.
            if (to > 0 && to > maxPullOffset) {
                to = maxPullOffset;
            } else if (to < 0 && -to > maxPullOffset) {
                to = -maxPullOffset;
            }
            // deltaY is recomputed after clamping so the children move only by what actually
            // changed.
            deltaY = to - (float) this.indicator.getCurrentPosition();
            this.indicator.setCurrentPosition((int) to);
            this.indicator.setLastOffset((int) deltaY);
            this.updatePosition((int) deltaY);
        }
    }

    private void sendCancelEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (!this.cancelSent) {
            // 3 is ACTION_CANCEL, sent at the current event's coordinates.
            MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 3, x, y, 0);
            this.contentView.dispatchTouchEvent(e);
            this.cancelSent = true;
        }

    }

    /**
     * The limit is the layout height, raised to one more than the load or refresh offset if either
     * is larger, so a trigger point can always be reached. Example: before layout the height is 0,
     * so with a refresh offset of 180 the limit is 181.
     */
    private float getMaxPullOffset() {
        float height = (float) this.getHeight();
        if (height < (float) (this.indicator.getLoadOffset() + 1)) {
            height = (float) (this.indicator.getLoadOffset() + 1);
        }

        if (height < (float) (this.indicator.getRefreshOffset() + 1)) {
            height = (float) (this.indicator.getRefreshOffset() + 1);
        }

        return height;
    }

    private void updatePosition(int offset) {
        // A zero change does nothing: no status change and no callback.
        if (offset != 0) {
            // Read before any status change and passed on to onPositionChange.
            boolean atStart = this.indicator.isUnderTouch();
            Status previousStatus = this.status;
            switch (this.status) {
                // Any move away from rest, by finger or by animation, starts PREPARE.
                case PTR_STATUS_INIT:
                    if (this.indicator.hasJustLeftStartPosition()) {
                        this.status = Status.PTR_STATUS_PREPARE;
                        this.uiHandler.onPrepare();
                    }
                    break;
                case PTR_STATUS_PREPARE:
                    // Triggers fire only while isUnderTouch is false, and only at the moment the
                    // trigger offset is reached. A positive position refreshes; a negative one
                    // loads.
                    if (!this.indicator.isUnderTouch()) {
                        if (pullRefreshEnable && this.indicator.isBelowStartPosition() && this.indicator.hasJustReachedRefreshOffset()) {
                            this.performRefresh();
                            break;
                        }
                        if (pullLoadEnable && this.indicator.isAboveStartPosition() && this.indicator.hasJustReachedLoadOffset()) {
                            this.performLoadMore();
                        }
                    }
                    break;
                case PTR_STATUS_LOADING:
                case PTR_STATUS_REFRESHING:
                    // Dragging a refreshing or loading content back to rest under the finger
                    // resets the status to INIT.
                    if (this.indicator.isInStartPosition() && this.indicator.isUnderTouch()) {
                        this.uiHandler.onReset();
                        this.status = Status.PTR_STATUS_INIT;
                    }
                    break;
                default:
                    break;
            }

            // back at the start position while preparing or completed: reset
            switch (previousStatus) {
                default:
                    break;
                case PTR_STATUS_PREPARE:
                case PTR_STATUS_COMPLETE:
                    // resetStatus checks the start position again and also clears autoLoading and
                    // moving.
                    if (this.indicator.isInStartPosition()) {
                        this.resetStatus();
                    }
                    break;
            }

            if (this.contentView != null) {
                // Children are shifted in place without a layout pass; layoutChildren would place
                // them at the same offset read from the indicator.
                this.contentView.offsetTopAndBottom(offset);
            }
            // The load view moves only while the content is pulled up or has just been, so it
            // stays against the content's bottom during a load pull.
            if (this.loadView != null && (this.indicator.isAboveStartPosition() || this.indicator.wasAboveStartPosition())) {
                this.loadView.offsetTopAndBottom(offset);
            }

            this.invalidate();
            this.uiHandler.onPositionChange(atStart, this.status);
        }

    }

    /**
     * Decides where the content goes when the finger lifts or an autoRefresh animation ends.
     */
    protected void onRelease() {
        switch (this.status) {
            case PTR_STATUS_PREPARE:
                // In PREPARE, a pull past a trigger point animates to that point; a shorter pull
                // animates back to rest.
                if (!this.scrollToTrigger()) {
                    this.scrollToTop(false);
                }
                break;
            case PTR_STATUS_LOADING:
            case PTR_STATUS_REFRESHING:
                // While refreshing or loading, the content settles at the trigger offset even if
                // it was dragged further.
                this.scrollToTrigger();
                break;
            default:
                // INIT and COMPLETE return to rest.
                this.scrollToTop(true);
        }

    }

    /**
     * Returns whether an animation was started. Refresh is checked before load, and each needs its
     * flag enabled, the matching side of rest and a position past its offset.
     */
    private boolean scrollToTrigger() {
        boolean doMove = false;
        if (this.status != Status.PTR_STATUS_COMPLETE && this.status != Status.PTR_STATUS_INIT) {
            if (!this.indicator.isOverRefreshOffset() || !this.indicator.isBelowStartPosition() || !pullRefreshEnable) {
                if (this.indicator.isOverLoadOffset() && this.indicator.isAboveStartPosition() && pullLoadEnable) {
                    // Load offsets are stored positive and used negated, because pulling up makes
                    // the position negative.
                    this.scrollTask.startScroll(-this.indicator.getLoadOffset(), 500);
                    doMove = true;
                }
            } else {
                this.scrollTask.startScroll(this.indicator.getRefreshOffset(), 500);
                doMove = true;
            }
        }

        return doMove;
    }

    protected void scrollToTop(boolean isRefreshComplete) {
        // When the content is pulled up with loading enabled and isRefreshComplete is true, it
        // snaps back in 1ms instead of the usual 500ms.
        if (!this.indicator.isAboveStartPosition() || !pullLoadEnable || !isRefreshComplete) {
            this.scrollTask.startScroll(0, 500);
        } else {
            this.scrollTask.startScroll(0, 1);
        }

    }

    protected void performRefresh() {
        // By ordinal, refresh is refused in REFRESHING, LOADING and COMPLETE, and proceeds from
        // INIT or PREPARE.
        if (this.status.ordinal() >= Status.PTR_STATUS_REFRESHING.ordinal()) {
            DebugLog.d("PtrAbstract", "refresh failed because loading");
        } else {
            this.status = Status.PTR_STATUS_REFRESHING;
            this.uiHandler.onBegin();
            if (this.refreshListener != null) {
                this.refreshListener.onRefresh();
            }
        }

    }

    protected void performLoadMore() {
        // By ordinal, load is refused in LOADING and COMPLETE, and proceeds from INIT, PREPARE or
        // REFRESHING.
        if (this.status.ordinal() >= Status.PTR_STATUS_LOADING.ordinal()) {
            DebugLog.d("PtrAbstract", "load more failed because loading");
        } else {
            this.status = Status.PTR_STATUS_LOADING;
            this.uiHandler.onBegin();
            if (this.refreshListener != null) {
                this.refreshListener.onLoadMore();
            }
        }

    }

    protected void resetStatus() {
        // Does nothing away from rest. In that case the reset happens in updatePosition when the
        // return animation reaches the start with status COMPLETE.
        if (this.indicator.isInStartPosition()) {
            this.uiHandler.onReset();
            this.status = Status.PTR_STATUS_INIT;
            this.autoLoading = false;
            this.moving = false;
        }

    }

    protected void onScrollFinished() {
        // If the status became REFRESHING during the autoRefresh animation, onRelease keeps the
        // content at the refresh offset.
        if (this.indicator.hasLeftStartPosition() && this.autoRefreshing) {
            this.onRelease();
            this.autoRefreshing = false;
        }

    }

    /**
     * Ends a refresh or load with an empty message and the normal 500ms return.
     */
    public final void refreshComplete() {
        this.refreshCompleteWithMessage("");
    }

    public final void stopImmediately(String message, boolean fastScroll) {
        // Acts while refreshing, loading or complete, or in any status when the content is away
        // from rest.
        if (this.status.ordinal() >= Status.PTR_STATUS_REFRESHING.ordinal() || !this.indicator.isInStartPosition()) {
            DebugLog.d("PtrAbstract", new Object[]{"stop immediately in ", this.status.name()});
            // stopDelayed passes its delay here; the immediate path passes 0.
            this.uiHandler.onComplete(message, 0);
            this.completeStatus(fastScroll);
        }

    }

    public final void refreshCompleteWithMessage(String message) {
        this.stopImmediately(message, false);
    }

    public final void stopDelayed(String message, int duration, boolean fastScroll) {
        // Passes the message and delay to the UI now, then runs stopImmediately through stopTask
        // after duration milliseconds.
        if (this.status.ordinal() >= Status.PTR_STATUS_REFRESHING.ordinal() || !this.indicator.isInStartPosition()) {
            DebugLog.d("PtrAbstract", new Object[]{"stop delay ", Integer.valueOf(duration), "ms in ", this.status.name()});
            if (this.stopTask == null) {
                this.stopTask = new PtrAbstractLayout.StopRunnable();
            }
            // stopTask is a single shared instance, so a second call before the first runs
            // overwrites its message and speed.
            this.stopTask.message = message;
            this.stopTask.fastStop = fastScroll;
            this.uiHandler.onComplete(message, duration);
            this.postDelayed(this.stopTask, (long) duration);
        }
    }

    public final void stopAfter(String message, int duration) {
        this.stopDelayed(message, duration, false);
    }

    protected void completeStatus(boolean fastScroll) {
        // Only a running refresh or load is completed; any other status is left untouched.
        if (this.status == Status.PTR_STATUS_LOADING || this.status == Status.PTR_STATUS_REFRESHING) {
            this.status = Status.PTR_STATUS_COMPLETE;
            // While isUnderTouch is true, no animation starts, and the status stays COMPLETE until
            // the content reaches rest.
            if (!this.indicator.isUnderTouch() && !this.indicator.isInStartPosition()) {
                this.scrollToTop(fastScroll);
            }
            this.resetStatus();
        }

    }

    public void autoRefresh() {
        DebugLog.i("PtrAbstract", new Object[]{"call doAutoRefresh status: ", this.status.name()});
        // Runs only from INIT. The animation to the refresh offset passes through updatePosition
        // in PREPARE, and onScrollFinished then calls onRelease.
        if (this.status == Status.PTR_STATUS_INIT) {
            this.status = Status.PTR_STATUS_PREPARE;
            this.autoRefreshing = true;
            this.indicator.reset();
            this.uiHandler.onPrepare();
            this.scrollTask.startScroll(this.indicator.getRefreshOffset(), 200);
        }

    }

    public void autoLoad() {
        if (this.status == Status.PTR_STATUS_INIT) {
            this.status = Status.PTR_STATUS_PREPARE;
            this.autoLoading = true;
            this.indicator.reset();
            this.uiHandler.onPrepare();
            // Mirrors autoRefresh toward the negative load offset; autoLoading is cleared later by
            // resetStatus.
            this.scrollTask.startScroll(-this.indicator.getLoadOffset(), 200);
        }

    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        this.pullRefreshEnable = pullRefreshEnable;
    }

    public void setPullLoadEnable(boolean pullLoadEnable) {
        this.pullLoadEnable = pullLoadEnable;
    }

    public void setEnableAutoLoad(boolean enableAutoLoad) {
        this.autoLoadEnable = enableAutoLoad;
    }

    public V getContentView() {
        return contentView;
    }

    protected void setContentView(V child) {
        // A different earlier content view is removed first. The new one is added after the
        // existing children, which puts it above them in drawing order.
        if (null != this.contentView && null != child && this.contentView != child) {
            this.removeView(this.contentView);
        }
        this.contentView = child;
        this.addView(child);
    }

    public void setRefreshView(View child) {
        if (null != this.refreshView && null != child && this.refreshView != child) {
            this.removeView(this.refreshView);
        }
        this.refreshView = child;
        this.addView(child);
        if (this.contentView != null) {
            // The content is brought to the front so it draws over the header, which it covers at
            // rest.
            this.contentView.bringToFront();
        }
        // A header that implements VideoOverlay also receives the uiHandler callbacks.
        if (child instanceof VideoOverlay) {
            uiHandler.setRefreshCallback((VideoOverlay) child);
        }
    }

    public View getRefreshHeader() {
        return refreshView;
    }

    public View getLoadView() {
        return loadView;
    }

    public void setLoadView(View child) {
        if (null != this.loadView && null != child && this.loadView != child) {
            this.removeView(this.loadView);
        }
        this.loadView = child;
        this.addView(child);
        if (this.contentView != null) {
            this.contentView.bringToFront();
        }
        if (child instanceof VideoOverlay) {
            uiHandler.setLoadCallback((VideoOverlay) child);
        }
    }

    public void stopScroll() {
        this.scrollTask.cancelIfRunning();
    }

    /**
     * Requiring PtrAbstractLayout.LayoutParams, a MarginLayoutParams through
     * FrameLayout.LayoutParams, keeps the margin casts in measureView and layoutChildren valid.
     */
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p != null && p instanceof PtrAbstractLayout.LayoutParams;
    }

    protected PtrAbstractLayout.LayoutParams generateDefaultLayoutParams() {
        return new PtrAbstractLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PtrAbstractLayout.LayoutParams(p);
    }

    public PtrAbstractLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PtrAbstractLayout.LayoutParams(this.getContext(), attrs);
    }

    public PtrAbstractLayout.Status getStatus() {
        return this.status;
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * stopDelayed writes these fields just before posting.
     */
    private class StopRunnable implements Runnable {
        public String message;
        public boolean fastStop;

        private StopRunnable() {
        }

        public void run() {
            PtrAbstractLayout.this.stopImmediately(this.message, this.fastStop);
        }
    }

    /**
     * Drives movePull from a Scroller, one step per posted frame. The scroller always runs from 0
     * to the distance, so lastScrollY tracks scroller progress, not the indicator position.
     */
    private class ScrollRunnable implements Runnable {
        private Scroller scroller;
        private int lastScrollY;
        private boolean running;

        ScrollRunnable(Context context) {
            this.running = false;
            this.scroller = new Scroller(context);
        }

        public void run() {
            // finish is read before the last delta is applied, so the final step still reaches the
            // target.
            boolean finish = !this.scroller.computeScrollOffset() || this.scroller.isFinished();
            int curY = this.scroller.getCurrY();
            // Example: moving from 50 to 180 gives a distance of 130. If frames read 40, 95 and
            // 130, the applied deltas are 40, 55 and 35.
            int deltaY = curY - this.lastScrollY;
            this.lastScrollY = curY;
            PtrAbstractLayout.this.movePull((float) deltaY);
            if (!finish) {
                PtrAbstractLayout.this.post(this);
            } else {
                this.finishScroll();
            }

        }

        private void finishScroll() {
            this.resetState();
            PtrAbstractLayout.this.onScrollFinished();
        }

        private void resetState() {
            this.running = false;
            this.lastScrollY = 0;
            PtrAbstractLayout.this.removeCallbacks(this);
        }

        /**
         * Stops without calling onScrollFinished; used when the layout leaves the window.
         */
        private void abortScroll() {
            this.resetState();
            if (!this.scroller.isFinished()) {
                this.scroller.forceFinished(true);
            }

        }

        /**
         * Calls onScrollFinished as if the animation had ended, so an interrupted autoRefresh
         * still gets onRelease.
         */
        void cancelIfRunning() {
            if (this.running) {
                if (!this.scroller.isFinished()) {
                    this.scroller.forceFinished(true);
                }

                this.finishScroll();
            }
        }

        void startScroll(int to, int duration) {
            // When already at the target, nothing starts and onScrollFinished is not called.
            if (!PtrAbstractLayout.this.indicator.isAtPosition(to)) {
                int distance = to - PtrAbstractLayout.this.indicator.getCurrentPosition();
                // Any queued frame of an earlier animation is dropped before the new one starts.
                PtrAbstractLayout.this.removeCallbacks(this);
                this.lastScrollY = 0;
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                    this.scroller.forceFinished(true);
                }

                DebugLog.i("PtrAbstract", "startScroll: to ", to, " distance: ", distance, " ", duration);
                scroller.startScroll(0, 0, 0, distance, duration);
                PtrAbstractLayout.this.post(this);
                this.running = true;
            }
        }
    }

    /**
     * performRefresh calls onRefresh and performLoadMore calls onLoadMore. Callers end either one
     * with refreshComplete or one of the stop methods.
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Order matters: performRefresh, performLoadMore and the stop methods compare ordinals.
     */
    public static enum Status {
        PTR_STATUS_INIT,
        PTR_STATUS_PREPARE,
        PTR_STATUS_REFRESHING,
        PTR_STATUS_LOADING,
        PTR_STATUS_COMPLETE;

        private Status() {
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
