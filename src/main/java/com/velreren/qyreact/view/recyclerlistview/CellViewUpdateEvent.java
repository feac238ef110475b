/*
 * Tells the JavaScript side of a recycled cell which row it now shows, as an onUpdateView event
 * carrying rowId and isHeader. ReactCellView.notifyRowIdChanged creates one addressed to the
 * cell's own view id.
 */
package com.velreren.qyreact.view.recyclerlistview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

class CellViewUpdateEvent extends Event<CellViewUpdateEvent> {
    public static final String ROW_ID = "rowId";
    public static final String IS_HEADER = "isHeader";
    public static final String ON_UPDATE_VIEW = "onUpdateView";
    /**
     * Stored as an int, ReactCellView.IS_HEADER (1) or NOT_HEADER (0), and sent to JavaScript as a
     * number, not a boolean.
     */
    private final int mIsHeader;
    private final int mRowId;

    public CellViewUpdateEvent(int viewId, int rowId, int isHeader) {
        super(viewId);
        mRowId = rowId;
        mIsHeader = isHeader;
    }

    @Override
    public String getEventName() {
        return ON_UPDATE_VIEW;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap event = Arguments.createMap();
        event.putInt(ROW_ID, mRowId);
        event.putInt(IS_HEADER, mIsHeader);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }
}
