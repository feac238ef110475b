/*
 * Registers the QYReactCellView component. It creates ReactCellView instances, maps the viewType
 * and cellHeight props onto them, exports the onUpdateView direct event and accepts one command.
 * The onComponentUpdated command asks the parent ReactRecyclerView to lay the cell out again,
 * unless the cell has a fixed height.
 */
package com.velreren.qyreact.view.recyclerlistview;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class ReactCellViewManager extends ViewGroupManager<ReactCellView> {
    private static final String CLASS_NAME = "QYReactCellView";
    private static final String KEY_UPDATED = "onComponentUpdated";
    private static final int VALUE_UPDATED = 0;
    private static final String REGISTRATION_NAME = "registrationName";

    @Override
    public ReactCellView createViewInstance(ThemedReactContext themedReactContext) {
        return new ReactCellView(themedReactContext);
    }

    @Override
    public String getName() {
        return CLASS_NAME;
    }

    @Override
    public Map getCommandsMap() {
        // JavaScript refers to the command as onComponentUpdated, and it arrives in receiveCommand
        // as id 0.
        return MapBuilder.builder().put(KEY_UPDATED, VALUE_UPDATED).build();
    }

    @Override
    public void receiveCommand(final ReactCellView root, int commandId, ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case VALUE_UPDATED:
                // Posted to the view's message queue, so the parent check and the relayout run
                // later on the UI thread, outside the command dispatch.
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        // The instanceof test also fails for a detached cell whose parent is null,
                        // so nothing happens in that case.
                        if (root.getParent() != null && root.getParent() instanceof ReactRecyclerView) {
                            // 如果不是固定高度，才需要重新布局。
                            if (!root.isFixedHeight()) {
                                ((ReactRecyclerView) root.getParent()).requestLayout(root);
                            }
                        }
                    }
                });
        }
    }

    @ReactProp(name = "viewType")
    public void setViewType(ReactCellView view, int viewType) {
        view.setViewType(viewType);
    }

    @ReactProp(name = "cellHeight")
    public void setCellHeight(ReactCellView view, double stickHeight) {
        // Converts density-independent units to pixels and truncates, e.g. 44.5 dp at density 2.75
        // is 122.375 px and is stored as 122; a value of 0 leaves the height to the content.
        view.setCellViewHeight((int) PixelUtil.toPixelFromDIP(stickHeight));
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.builder()
                .put(CellViewUpdateEvent.ON_UPDATE_VIEW, MapBuilder.of(REGISTRATION_NAME, CellViewUpdateEvent.ON_UPDATE_VIEW))
                .build();
    }
}
