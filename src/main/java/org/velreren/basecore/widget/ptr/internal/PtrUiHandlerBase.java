package org.velreren.basecore.widget.ptr.internal;

/**
 * A handler added to a PtrAbstractLayout besides its header and footer.
 */
public abstract class PtrUiHandlerBase {
    protected PtrIndicator ptrIndicator;

    /** The content left its start position; a refresh or a load may follow. */
    public void onBeginRefresh() {
    }

    public void onUIPositionChanged(boolean isUnderTouch, PtrAbstractLayout.Status status) {
    }
}
