/*
 * Registers the vertical fling-dividing scroll view as QYScrollView. It builds one
 * QYReactScrollView per instance with the listener held here and forwards the velocity prop to it.
 */
package com.velreren.qyreact.view.scroll;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.scroll.FpsListener;
import com.facebook.react.views.scroll.ReactScrollViewManager;

@ReactModule(name = QYReactScrollViewManager.REACT_CLASS)
public class QYReactScrollViewManager extends ReactScrollViewManager {

    protected static final String REACT_CLASS = "QYScrollView";

    /**
     * Stays null when the no-argument constructor is used.
     */
    private FpsListener mFpsListener = null;

    public QYReactScrollViewManager(FpsListener fpsListener) {
        super();
        mFpsListener = fpsListener;
    }

    public QYReactScrollViewManager() {
        this(null);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public QYReactScrollView createViewInstance(ThemedReactContext context) {
        return new QYReactScrollView(context, mFpsListener);
    }

    @ReactProp(name = "velocity")
    public void setVelocity(QYReactScrollView scrollView,int velocity){
        // Only divisors of 1 or more reach the view; 0 or negative values leave its current
        // divisor in place.
        if(velocity >= 1){
            scrollView.setVelocity(velocity);
        }

    }
}
