/*
 * Exposes the horizontal scroll view to JavaScript as QYHorizontalScrollView. It creates the
 * fling-dividing subclass for each instance and maps a velocity prop onto that view's divisor. An
 * optional FpsListener given at construction is passed to every view it creates.
 */
package com.velreren.qyreact.view.scroll;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.scroll.FpsListener;
import com.facebook.react.views.scroll.ReactHorizontalScrollViewManager;

@ReactModule(name = QYReactHorizontalScrollViewManager.REACT_CLASS)
public class QYReactHorizontalScrollViewManager extends ReactHorizontalScrollViewManager {

    /**
     * The same string feeds the module annotation and getName, so JavaScript must use exactly this
     * name.
     */
    protected static final String REACT_CLASS = "QYHorizontalScrollView";

    private FpsListener mFpsListener = null;

    public QYReactHorizontalScrollViewManager(FpsListener fpsListener) {
        super();
        mFpsListener = fpsListener;
    }

    /**
     * With this constructor, views are built with a null FpsListener.
     */
    public QYReactHorizontalScrollViewManager() {
        this(null);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public QYReactHorizontalScrollView createViewInstance(ThemedReactContext context) {
        return new QYReactHorizontalScrollView(context, mFpsListener);
    }

    @ReactProp(name = "velocity")
    public void setVelocity(QYReactHorizontalScrollView scrollView, int velocity){
        // Values below 1 are ignored, so the view keeps its previous divisor and zero never
        // reaches the fling division.
        if(velocity >= 1){
            scrollView.setVelocity(velocity);
        }


    }
}
