/*
 * Vertical counterpart of the horizontal view: fling divides the vertical velocity by a divisor
 * set from the manager, so 2 halves every fling and 1 leaves it unchanged.
 */
package com.velreren.qyreact.view.scroll;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.views.scroll.FpsListener;
import com.facebook.react.views.scroll.ReactScrollView;

public class QYReactScrollView extends ReactScrollView {

    private int velocity = 1;

    public QYReactScrollView(ReactContext context) {
        super(context);
    }

    public QYReactScrollView(ReactContext context, FpsListener fpsListener) {
        super(context, fpsListener);
    }

    public void setVelocity(int velocity) {
        this.velocity = velocity;
    }

    @Override
    public void fling(int velocityY) {
        // For example, velocityY -2500 with divisor 2 gives -1250, so the sign and the direction
        // are kept.
        super.fling(velocityY / this.velocity);
    }
}
