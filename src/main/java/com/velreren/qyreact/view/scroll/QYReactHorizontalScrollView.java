/*
 * Horizontal React Native scroll view that shortens flings: each fling's horizontal velocity is
 * divided by an integer divisor before the stock fling runs, so larger values give shorter coasts.
 */
package com.velreren.qyreact.view.scroll;

import android.content.Context;

import com.facebook.react.views.scroll.FpsListener;
import com.facebook.react.views.scroll.ReactHorizontalScrollView;

public class QYReactHorizontalScrollView extends ReactHorizontalScrollView {

    /**
     * Divisor applied to every fling; the default 1 keeps the stock behaviour.
     */
    private int velocity = 1;

    public QYReactHorizontalScrollView(Context context) {
        super(context);
    }

    public QYReactHorizontalScrollView(Context context, FpsListener fpsListener) {
        super(context, fpsListener);
    }

    public void setVelocity(int velocity){
        this.velocity = velocity;
    }
    @Override
    public void fling(int velocityX) {
        // Integer division truncates toward zero: with velocity 3, a fling of 1000 px/s becomes
        // 333.
        super.fling(velocityX / velocity);
    }
}
