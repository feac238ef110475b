/*
 * Converts raw touch events from a View into GestureListener calls. onTouch feeds each event to a
 * VelocityTracker and keeps copies of the down, first extra-pointer and last up events. Timed
 * Handler messages fire the long-press and show-press callbacks unless a move beyond the touch
 * slop or a release removes them first. On release, a gesture becomes a tap if it never left the
 * slop, a fling if the tracked velocity exceeds the minimum, and neither once show-press has
 * fired; onUp always follows. A second finger switches moves to pinch callbacks until the next
 * down.
 */
package com.velreren.papaqi.videocapture.preview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.velreren.papaqi.videocapture.util.Logger;

import java.lang.ref.WeakReference;

public class TouchGestureDetector implements View.OnTouchListener {
    private GestureListener listener;
    /**
     * Squared radius of 20 px; moving farther clears withinTapRange.
     */
    private int tapDistanceSquared = 400;
    private boolean initialized;
    /**
     * Squared slop scaled by 1.5: a slop of 8 px gives 96, so a move of about 9.8 px starts
     * scrolling.
     */
    private int touchSlopSquared;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private final int tapTimeout = ViewConfiguration.getTapTimeout();
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs the detector.
     */
    private Handler handler = new GestureHandler(this);
    private VelocityTracker velocityTracker;
    private MotionEvent pointerDownEvent;
    private MotionEvent lastUpEvent;
    private float lastX;
    private float lastY;
    private MotionEvent downEvent;

    private boolean inTouchSlop;
    private boolean withinTapRange;
    /**
     * Set when show-press fires; while it is true, moves produce no scroll or pinch and the
     * release produces no tap or fling.
     */
    private boolean longPressFired;

    private boolean touching;
    /**
     * Set by a second pointer and cleared only by the next down or a cancel; it routes moves to
     * onPinchZoom and suppresses tap and fling on release.
     */
    private boolean multiTouch;

    private View targetView;

    public TouchGestureDetector(Context context, GestureListener listener) {
        this.listener = listener;

        init(context);
    }

    private void init(Context context) {
        if (listener == null) {
            throw new NullPointerException("OnTouchGestureListener must not be null");
        }

        initialized = true;

        int touchSlop;
        // Without a Context the unscaled ViewConfiguration defaults are used instead of the
        // display-scaled ones.
        if (context == null) {
            touchSlop = ViewConfiguration.getTouchSlop();
            minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }

        touchSlopSquared = (int) (touchSlop * touchSlop * 1.5f);
    }

    private static class GestureHandler extends Handler {
        /**
         * Holds the detector weakly so queued messages do not keep it reachable; once the
         * reference is cleared, the messages do nothing.
         */
        private final WeakReference<TouchGestureDetector> outerRef;

        public GestureHandler(TouchGestureDetector detector) {
            outerRef = new WeakReference<>(detector);
        }

        @Override
        public void handleMessage(Message msg) {
            TouchGestureDetector detector = outerRef.get();
            switch (msg.what) {
                case MSG_SHOW_PRESS:
                    // Show-press is dropped if the finger lifted or a second pointer arrived
                    // before the delay elapsed.
                    if (detector != null && !detector.multiTouch && detector.touching) {
                        detector.triggerShowPress();
                    }
                    break;

                case MSG_LONG_PRESS:
                    if (detector != null) {
                        detector.listener.onLongPress(detector.downEvent);
                    }
                    break;

                case MSG_CANCEL:
                    break;

                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    private void triggerShowPress() {
        handler.removeMessages(MSG_CANCEL);
        longPressFired = true;
        listener.onShowPress(downEvent);
        targetView = null;
    }

    private void resetState() {
        handler.removeMessages(MSG_LONG_PRESS);
        handler.removeMessages(MSG_SHOW_PRESS);
        handler.removeMessages(MSG_CANCEL);

        // The tracker is obtained at the top of onTouch, so it is non-null here when reached from
        // ACTION_CANCEL.
        velocityTracker.recycle();
        velocityTracker = null;

        touching = false;
        inTouchSlop = false;
        withinTapRange = false;
        multiTouch = false;
        if (longPressFired) {
            longPressFired = false;
        }
    }

    private float getPointerSpan(MotionEvent event) {
        float pinchSpan = 0.0f;
        // With one pointer the span is 0; otherwise it is the distance between pointers 0 and 1,
        // so dx 30 and dy 40 give 50.
        if (event.getPointerCount() > 1) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            pinchSpan = (float) Math.sqrt(dx * dx + dy * dy);
        }

        return pinchSpan;
    }

    private static final int MSG_LONG_PRESS = 1;
    private static final int MSG_SHOW_PRESS = 2;
    private static final int MSG_CANCEL = 3;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean firedByTouch = false;
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        // Created lazily because ACTION_UP and resetState recycle and null it at the end of each
        // gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebugWithTag("xxxx", "onTouch ACTION_DOWN");
                lastX = x;
                lastY = y;
                // The previous copy is recycled and replaced. The copy, not the live event, is
                // what later scroll, fling, show-press and long-press calls receive.
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
                inTouchSlop = true;
                withinTapRange = true;
                touching = true;
                longPressFired = false;
                multiTouch = false;
                if (initialized) {
                    handler.removeMessages(MSG_SHOW_PRESS);
                    targetView = view;
                    // Show-press is scheduled halfway between the two timeouts: with 100 and 500
                    // ms it fires 300 ms after the down.
                    handler.sendEmptyMessageAtTime(MSG_SHOW_PRESS, downEvent.getDownTime() + (tapTimeout + longPressTimeout) / 2);
                }
                // Long-press is due tapTimeout after the down, earlier than show-press.
                handler.sendEmptyMessageAtTime(MSG_LONG_PRESS, downEvent.getDownTime() + tapTimeout);
                firedByTouch |= listener.onDown(event);
                break;

            case MotionEvent.ACTION_UP:
                Logger.logDebugWithTag("xxxx", "onTouch ACTION_UP");
                touching = false;

                MotionEvent upEvent = MotionEvent.obtain(event);
                if (!multiTouch) {
                    if (longPressFired) {
                        handler.removeMessages(MSG_CANCEL);
                        longPressFired = false;
                    } else if (inTouchSlop) {
                        listener.onSingleTap(event);
                    } else {
                        final VelocityTracker velocityTracker = this.velocityTracker;
                        // Velocity is in pixels per second, capped at maxFlingVelocity; either
                        // axis above minFlingVelocity is enough for a fling.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        final float velocityY = velocityTracker.getYVelocity();
                        final float velocityX = velocityTracker.getXVelocity();

                        if ((Math.abs(velocityY) > minFlingVelocity)
                                || (Math.abs(velocityX) > minFlingVelocity)) {
                            listener.onFling(
                                    downEvent, event, velocityX, velocityY);
                        }

                    }
                }
                // The up copy is kept as lastUpEvent, recycling the one from the previous gesture.
                if (lastUpEvent != null) {
                    lastUpEvent.recycle();
                }
                lastUpEvent = upEvent;

                velocityTracker.recycle();
                velocityTracker = null;

                // Pending timers for this gesture are removed so they cannot fire after the
                // release.
                handler.removeMessages(MSG_LONG_PRESS);
                handler.removeMessages(MSG_SHOW_PRESS);

                listener.onUp(event);
                // The release always reports the event as handled, whatever the listeners
                // returned.
                firedByTouch = true;
                break;

            case MotionEvent.ACTION_MOVE:
                Logger.logDebugWithTag("xxxx", "onTouch ACTION_MOVE");

                if (!longPressFired) {
                    // A second pointer, now or earlier in the gesture, sends moves to pinch with
                    // the span in pixels; pointerDownEvent is the copy saved at
                    // ACTION_POINTER_DOWN.
                    if (multiTouch || event.getPointerCount() > 1) {

                        float pinchScale = getPointerSpan(event);
                        firedByTouch |= listener.onPinchZoom(pointerDownEvent, event, pinchScale);

                    } else {
                        // Scroll deltas are the last position minus the current one, so dragging
                        // down gives a negative scrollY.
                        final float scrollX = lastX - x;
                        final float scrollY = lastY - y;

                        if (inTouchSlop) {
                            final int deltaX = (int) (x - downEvent.getX());
                            final int deltaY = (int) (y - downEvent.getY());
                            int distance = (deltaX * deltaX) + (deltaY * deltaY);

                            // The first move beyond the slop reports the whole distance from the
                            // down point as one scroll and cancels the press timers; later moves
                            // report only steps of at least 1 px.
                            if (distance > touchSlopSquared) {
                                firedByTouch = listener.onScroll(downEvent, event, scrollX, scrollY);
                                lastX = x;
                                lastY = y;
                                inTouchSlop = false;
                                handler.removeMessages(MSG_CANCEL);
                                handler.removeMessages(MSG_LONG_PRESS);
                                handler.removeMessages(MSG_SHOW_PRESS);
                            }

                            if (distance > tapDistanceSquared) {
                                withinTapRange = false;
                            }
                        } else {
                            if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
                                firedByTouch |= listener.onScroll(downEvent, event, scrollX, scrollY);
                                lastX = x;
                                lastY = y;
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                Logger.logDebugWithTag("xxxx", "onTouch ACTION_POINTER_DOWN");
                multiTouch = true;
                if (pointerDownEvent != null) {
                    pointerDownEvent.recycle();
                }
                pointerDownEvent = MotionEvent.obtain(event);
                listener.onPointerDown(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                Logger.logDebugWithTag("xxxx", "onTouch ACTION_POINTER_UP");
                listener.onPointerUp(event);
                break;

            case MotionEvent.ACTION_CANCEL:
                Logger.logDebugWithTag("xxxx", "onTouch ACTION_CANCEL");
                // Cancel clears timers, tracker and flags before notifying, but keeps the stored
                // event copies.
                resetState();
                listener.onCancel(event);
                break;

            default:
                break;
        }

        return firedByTouch;
    }
}
