/*
 * Events that ReactionCapturePlayer raises on pause, start requests and end-state changes.
 */
package com.velreren.papaqi.capture.reaction;

public interface ReactionPlayerCallback {
    void onPlayStateChanged(boolean notify);

    void onEndStateChanged(boolean showEndState,boolean hidePlayBtn);
    void onStartRequested(boolean notify);
}
