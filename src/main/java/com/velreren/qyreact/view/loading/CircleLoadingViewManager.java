/*
 * Exposes a native circular loading widget to React Native as QYRNCircleLoadingView. React creates
 * one widget per instance, and the props are forwarded to the widget's setters. JS commands
 * "startPlay" and "stopPlay" become integer ids through getCommandsMap, and receiveCommand turns
 * those ids back into start and stop calls. Both calls are posted to the view instead of running
 * inline.
 */
package com.velreren.qyreact.view.loading;

import android.graphics.Color;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import org.velreren.basecore.widget.CircleLoadingView;

import java.util.Map;

@ReactModule(name = CircleLoadingViewManager.REACT_CLASS)
public class CircleLoadingViewManager extends SimpleViewManager<CircleLoadingView> {

    public static final String REACT_CLASS = "QYRNCircleLoadingView";

    /**
     * Command names JS dispatches; getCommandsMap pairs each with an id below.
     */
    private static final String KEY_START_PLAY = "startPlay";
    private static final String KEY_STOP_PLAY = "stopPlay";

    /**
     * Ids must stay distinct and match the receiveCommand cases, or a JS command reaches the wrong
     * branch or the default.
     */
    private static final int VALUE_START_PLAY = 1;
    private static final int VALUE_STOP_PLAY = 2;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected CircleLoadingView createViewInstance(final ThemedReactContext reactContext) {
        return new CircleLoadingView(reactContext);
    }

    /**
     * The default of true is also applied when JS removes the prop, not only when it is never set.
     */
    @ReactProp(name = "autoAnimation", defaultBoolean = true)
    public void setAutoAnimation(final CircleLoadingView view, boolean auto) {
        view.setAutoAnimation(auto);
    }

    @ReactProp(name = "staticPlay", defaultBoolean = true)
    public void setStaticPlay(final CircleLoadingView view, boolean isStaticPlay) {
        view.setStaticPlay(isStaticPlay);
    }

    @ReactProp(name = "color")
    public void setLoadingColor(final CircleLoadingView view, String loadingColor) {
        // Color.parseColor throws on an unparseable string and fails on null, so a cleared or
        // malformed color prop is ignored and the view keeps its current color.
        if (loadingColor == null) {
            return;
        }
        try {
            view.setLoadingColor(Color.parseColor(loadingColor));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // keep the current color
        }
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                KEY_START_PLAY, VALUE_START_PLAY,
                KEY_STOP_PLAY, VALUE_STOP_PLAY
        );
    }

    @Override
    public void receiveCommand(final CircleLoadingView view, int command, ReadableArray args) {
        // The args array is not read, so any arguments passed with either command are ignored.
        switch (command) {
            case VALUE_START_PLAY:
                // View.post queues the call on the UI thread's message queue, so it runs after the
                // current command dispatch returns.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.startLoading();
                    }
                });
                break;
            case VALUE_STOP_PLAY:
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopLoading();
                    }
                });
                break;
            // An id not in getCommandsMap falls through here and does nothing.
            default:
                break;
        }
    }
}
