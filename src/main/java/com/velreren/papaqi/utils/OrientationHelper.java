/*
 * Turns raw orientation degrees from an OrientationEventListener into coarse directions and
 * reports changes to one registered callback. A lazily created singleton owns the listener, and
 * all state is held in static fields. start sets the callback, enables the listener and begins
 * locked, so nothing is reported until unlock is called. stop disables the listener, drops the
 * callback and resets the last direction. A change is reported only when the helper is unlocked,
 * the new direction is known and differs from the last one, and at least 500 ms have passed since
 * the previous report.
 */
package com.velreren.papaqi.utils;

import android.view.OrientationEventListener;

import com.velreren.papaqi.PPQApplication;

/**
 * <pre>
 *     desc   : 屏幕方向变化辅助类.
 * </pre>
 */
public class OrientationHelper {

    private static OrientationHelper instance;
    private static OrientationEventListener listener;
    private volatile static boolean locked;
    private static OrientationListener.Direction lastDirection = OrientationListener.Direction.UNKNOWN;
    private static OrientationListener callback;
    private static long lastChangeTime = 0;

    private OrientationHelper() {
        listener = new OrientationEventListener(PPQApplication.getInstance()) {
            @Override
            public void onOrientationChanged(int orientation) {
                AppLogger.logDebug("OrientationHelper", orientation);
                OrientationListener.Direction direction = toDirection(orientation);
                // Synchronizes on the anonymous listener instance, while lock and unlock
                // synchronize on the helper; locked is volatile.
                synchronized (this) {
                    if (shouldChange(direction)) {
                        lastChangeTime = System.nanoTime();
                        if (callback != null) {
                            // The callback receives the old direction before lastDirection is
                            // updated, so the first report after start has UNKNOWN as
                            // fromDirection.
                            callback.onDirectionChanged(lastDirection, direction);
                        }
                        lastDirection = direction;
                    }
                }
            }

        };
    }

    private boolean shouldChange(OrientationListener.Direction direction) {
        // 500L * 1000000L nanoseconds is 500 ms. A lastChangeTime of 0 lets the very first change
        // through; stop does not reset lastChangeTime.
        return !locked
                && direction != OrientationListener.Direction.UNKNOWN
                && direction != lastDirection
                && (System.nanoTime() - lastChangeTime >= 500L * 1000000L || lastChangeTime == 0);
    }

    public static OrientationHelper getInstance() {
        if (instance == null) {
            // The constructor only builds the listener; sensing begins when start calls enable.
            instance = new OrientationHelper();
        }
        return instance;
    }

    public synchronized void lock() {
        locked = true;
    }

    public synchronized void unlock() {
        locked = false;
    }

    public void start(OrientationListener callback) {
        // Starts locked, so the caller must call unlock before any direction is reported.
        locked = true;
        OrientationHelper.callback = callback;
        listener.enable();
    }

    public void stop() {
        listener.disable();
        callback = null;
        lastDirection = OrientationListener.Direction.UNKNOWN;
    }


    private OrientationListener.Direction toDirection(int orientation) {
        // Ranges are 250–290 for LEFT, 70–110 for RIGHT, and 340–359 or 0–20 for UP. Anything else
        // maps to UNKNOWN, including -1 when the device lies flat, and shouldChange ignores it.
        // For example, 95 gives RIGHT and 45 gives UNKNOWN.
        if (orientation >= 250 && orientation <= 290) {
            return OrientationListener.Direction.LEFT;
        }
        if (orientation >= 70 && orientation <= 110) {
            return OrientationListener.Direction.RIGHT;
        }
        if (orientation >= 340 && orientation <= 359 || orientation >= 0 && orientation <= 20) {
            return OrientationListener.Direction.UP;
        }
        return OrientationListener.Direction.UNKNOWN;
    }

    public interface OrientationListener {

        enum Direction {
            UNKNOWN, LEFT, UP, RIGHT, DOWN
        }

        void onDirectionChanged(Direction fromDirection, Direction toDirection);
    }
}
