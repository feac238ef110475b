/*
 * Exposes the frame-animation view to React Native as "RNGifView". The source and
 * animationDuration props are mapped to the view, and the startPlay and stopPlay commands drive
 * playback. Props are applied first and onAfterUpdateTransaction then rebuilds the animation, so a
 * prop change alone shows the new frames but does not start them.
 */
package com.velreren.qyreact.view.gif;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReactGifViewManager extends SimpleViewManager<ReactGifView> {
    public static final String REACT_CLASS = "RNGifView";
    private static final String KEY_START_PLAY = "startPlay";
    private static final String KEY_STOP_PLAY = "stopPlay";
    private static final int VALUE_START_PLAY = 1;
    private static final int VALUE_STOP_PLAY = 2;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ReactGifView createViewInstance(ThemedReactContext reactContext) {
        return new ReactGifView(reactContext);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // JavaScript sends commands by these ids, so the values must match the cases handled in
        // receiveCommand.
        return MapBuilder.of(KEY_START_PLAY, VALUE_START_PLAY,
                KEY_STOP_PLAY, VALUE_STOP_PLAY);
    }

    @Override
    public void receiveCommand(final ReactGifView view, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case VALUE_START_PLAY:
                // Posting runs the call on the view's thread after work already queued there,
                // rather than inside the command dispatch.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.startPlay();
                    }
                });
                break;
            case VALUE_STOP_PLAY:
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopPlay();
                    }
                });
                break;
            // Unknown command ids are ignored.
            default:
                break;
        }
    }

    @ReactProp(name = "source")
    public void setSource(ReactGifView view, @Nullable ReadableArray source) {
        // A null or empty array keeps the previously set frame names, and each element is read
        // with getString.
        if(view != null && source != null && source.size() > 0){
            List<String> frameNames = new ArrayList<>();
            for (int i = 0; i < source.size(); i++) {
                frameNames.add(source.getString(i));
            }
            if (!frameNames.isEmpty()) {
                view.setFrameNameArray(frameNames.toArray(new String[frameNames.size()]));
            }
        }
    }


    @ReactProp(name = "animationDuration")
    public void setAnimationDuration(ReactGifView view, float duration){
        if (view != null) {
            view.setAnimationDuration(duration);
        }
    }

    @Override
    protected void onAfterUpdateTransaction(ReactGifView view) {
        super.onAfterUpdateTransaction(view);
        if(view != null){
            view.maybeUpdateView();
        }
    }
}
