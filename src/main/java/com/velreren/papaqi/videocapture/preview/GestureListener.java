/*
 * Callbacks that TouchGestureDetector raises from raw touch events: taps, presses, scrolls,
 * flings, pinch spans, and pointer down, up and cancel.
 */
package com.velreren.papaqi.videocapture.preview;

import android.view.MotionEvent;

public interface GestureListener {

    /**
     * pinchScale carries the distance in pixels between the first two pointers, not a ratio.
     */
    boolean onPinchZoom(MotionEvent e1, MotionEvent e2, float pinchScale);

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    boolean onSingleTap(MotionEvent event);

    void onLongPress(MotionEvent e);

    boolean onDown(MotionEvent e);

    void onUp(MotionEvent e);

    void onShowPress(MotionEvent e);

    void onCancel(MotionEvent e);

    void onPointerUp(MotionEvent event);

    void onPointerDown(MotionEvent event);
}
