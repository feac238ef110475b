package org.velreren.basecore.widget.ptr.internal;

/**
 * A header or footer of a PtrAbstractLayout, told how the pull goes.
 */
public interface VideoOverlay {

    void onInit(PtrAbstractLayout layout, PtrIndicator indicator);

    /** The content left its start position. */
    void onPrepare();

    /** Refreshing or loading began. */
    void onBegin();

    void onPositionChange(boolean isUnderTouch, PtrAbstractLayout.Status status);

    /** Refreshing or loading ended, with the message to show (empty for the default). */
    void onComplete(String message);

    /** The content is back at its start position. */
    void onReset();
}
