package org.velreren.basecore.widget.ptr.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the events of a PtrAbstractLayout on to its header, its footer and the added handlers.
 */
public class PtrUICallbackHolder {
    private PtrAbstractLayout layout;
    private PtrIndicator indicator;
    private VideoOverlay refreshCallback;
    private VideoOverlay loadCallback;
    private final List<PtrUiHandlerBase> handlers = new ArrayList<>();

    public void onInit(PtrAbstractLayout layout, PtrIndicator indicator) {
        this.layout = layout;
        this.indicator = indicator;
    }

    public void setRefreshCallback(VideoOverlay callback) {
        refreshCallback = callback;
        callback.onInit(layout, indicator);
    }

    public void setLoadCallback(VideoOverlay callback) {
        loadCallback = callback;
        callback.onInit(layout, indicator);
    }

    public void addUiHandler(PtrUiHandlerBase handler) {
        handler.ptrIndicator = indicator;
        handlers.add(handler);
    }

    private VideoOverlay[] callbacks() {
        return new VideoOverlay[]{refreshCallback, loadCallback};
    }

    public void onPrepare() {
        for (VideoOverlay callback : callbacks()) {
            if (callback != null) {
                callback.onPrepare();
            }
        }
        for (PtrUiHandlerBase handler : handlers) {
            handler.onBeginRefresh();
        }
    }

    public void onBegin() {
        for (VideoOverlay callback : callbacks()) {
            if (callback != null) {
                callback.onBegin();
            }
        }
    }

    public void onPositionChange(boolean isUnderTouch, PtrAbstractLayout.Status status) {
        for (VideoOverlay callback : callbacks()) {
            if (callback != null) {
                callback.onPositionChange(isUnderTouch, status);
            }
        }
        for (PtrUiHandlerBase handler : handlers) {
            handler.onUIPositionChanged(isUnderTouch, status);
        }
    }

    /** The duration is how long the message stays; the layout waits for it itself. */
    public void onComplete(String message, int duration) {
        for (VideoOverlay callback : callbacks()) {
            if (callback != null) {
                callback.onComplete(message);
            }
        }
    }

    public void onReset() {
        for (VideoOverlay callback : callbacks()) {
            if (callback != null) {
                callback.onReset();
            }
        }
    }
}
