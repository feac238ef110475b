/*
 * Exposes ReactRecyclerView to React Native as "QYReactRecyclerView". Props are forwarded to the
 * view, with dip values converted to pixels. Three commands scroll the list or refresh the sticky
 * header. A per-view scroll listener sends scroll-state, scroll-position and end-reached events.
 * React children are handed to the view's cell pool instead of being laid out. Child count and
 * index lookups read that pool, and only removeAllViews changes it.
 */
package com.velreren.qyreact.view.recyclerlistview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.velreren.qyreact.R;

import java.util.Map;

public class ReactRecyclerViewManager extends ViewGroupManager<ReactRecyclerView> {

    private static final String CLASS_NAME = "QYReactRecyclerView";
    private static final String DATA_SIZE = "dataSize";
    private static final String CELL_VIEW_HEIGHT = "cellViewHeight";
    private static final String RECYCLER_SIZE = "recyclerSize";

    private static final String KEY_SCROLL_TO_POSITION = "scrollToPosition";
    private static final String KEY_SCROLLBY = "scrollBy";
    private static final String KEY_CELL_RENDER_END = "cellRenderEnd";

    private static final int VALUE_SCROLL_TO_POSITION = 1;
    private static final int VALUE_SCROLLBY = 2;
    private static final int VALUE_CELL_RENDER_END = 3;

    @Override
    public String getName() {
        return CLASS_NAME;
    }

    @Override
    protected ReactRecyclerView createViewInstance(ThemedReactContext reactContext) {
        // The view is built on a themed wrapper of the React context using the
        // ScrollbarRecyclerView style, and its scrollbar stays off until the scrollBarEnabled prop
        // turns it on.
        ReactRecyclerView view = new ReactRecyclerView(new ContextThemeWrapper(reactContext, R.style.ScrollbarRecyclerView));
        view.setVerticalScrollBarEnabled(false);
        return view;
    }

    @Override
    public Map getCommandsMap() {
        // Maps command names to the ids that receiveCommand switches on.
        return MapBuilder.builder().put(KEY_SCROLL_TO_POSITION,VALUE_SCROLL_TO_POSITION)
                .put(KEY_SCROLLBY,VALUE_SCROLLBY)
                .put(KEY_CELL_RENDER_END,VALUE_CELL_RENDER_END)
                .build();
    }

    @Override
    public void receiveCommand(final ReactRecyclerView root, int commandId, final ReadableArray args) {
        switch (commandId) {
            case VALUE_SCROLL_TO_POSITION:
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        if (args != null && args.size() > 0) {
                            root.moveToPosition(args.getInt(0));
                        }
                    }
                });
                break;
            case VALUE_SCROLLBY:
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        if (args != null && args.size() > 0) {
                            root.scrollBy(0,args.getInt(0));
                        }
                    }
                });
                break;

            case VALUE_CELL_RENDER_END:
                if (args != null && args.size() > 0) {
                    root.invalidateHeader(args.getInt(0));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Registers the three direct events under their own names.
        Map<String, Object> map = MapBuilder.newHashMap();
        map.put("onScrollStateChanged", MapBuilder.of("registrationName", "onScrollStateChanged"));
        map.put("onScrolled", MapBuilder.of("registrationName", "onScrolled"));
        map.put("onEndReached", MapBuilder.of("registrationName", "onEndReached"));
        return map;
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, ReactRecyclerView view) {
        super.addEventEmitters(reactContext, view);
        // Each view gets its own event listener, bound to that view's React context.
        view.addOnScrollListener(new ScrollEvent(reactContext));
    }

    @Override
    public void addView(ReactRecyclerView parent, View child, int index) {
        // The index is ignored; the child joins the view's pool and may be dropped there.
        parent.addNewView(child);
    }

    @Override
    public int getChildCount(ReactRecyclerView parent) {
        // Counts both free and in-use cells.
        return parent.getRecycleViews().size();
    }

    @Override
    public View getChildAt(ReactRecyclerView parent, int index) {
        // Indexes a freshly built list, so a given index can name another cell after rows are
        // bound.
        return parent.getRecycleViews().get(index);
    }

    @Override
    public void removeView(ReactRecyclerView parent, View child) {
    }

    @Override
    public void removeAllViews(ReactRecyclerView parent) {
        parent.removeAllView();
    }

    @Override
    public void removeViewAt(ReactRecyclerView parent, int index) {
    }

    @Override
    public boolean needsCustomLayoutForChildren() {
        return true;
    }

    @ReactProp(name = DATA_SIZE)
    public void setDataSize(ReactRecyclerView view, int dataSize) {
        view.setDataSize(dataSize);
    }

    @ReactProp(name = CELL_VIEW_HEIGHT)
    public void setCellViewHeight(ReactRecyclerView view, double cellViewHeight) {
        // The dip value is converted to pixels and truncated to an int.
        view.setCellViewHeight((int) PixelUtil.toPixelFromDIP(cellViewHeight));
    }

    @ReactProp(name = RECYCLER_SIZE)
    public void setRecyclerSize(ReactRecyclerView view, int recyclerSize) {
        view.setRecyclerSize(recyclerSize);
    }

    @ReactProp(name = "viewTypeInfo")
    public void setViewTypeInfo(ReactRecyclerView view, ReadableMap viewTypeInfo) {
        view.setViewTypeInfo(viewTypeInfo);
    }

    @ReactProp(name = "headerInfo")
    public void setHeaderInfo(ReactRecyclerView view, ReadableArray headerInfo) {
        view.setHeaderInfo(headerInfo);
    }

    @ReactProp(name = "scrollBarEnabled")
    public void setScrollBarEnabled(ReactRecyclerView view, boolean enabled) {
        view.setVerticalScrollBarEnabled(enabled);
    }

    @ReactProp(name = "cellHeightByPos")
    public void setCellHeightByPos(ReactRecyclerView view, ReadableMap map) {
        if (map == null) {
            return;
        }
        int pos = map.getInt("pos");
        view.setCellHeightByPos((int) PixelUtil.toPixelFromDIP(map.getDouble("height")), pos);
    }

    /**
     * Turns RecyclerView scroll callbacks into React events sent through the UIManager's event
     * dispatcher.
     */
    private static final class ScrollEvent extends RecyclerView.OnScrollListener {

        private final EventDispatcher mEventDispatcher;

        public ScrollEvent(ThemedReactContext reactContext) {
            mEventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            mEventDispatcher.dispatchEvent(new OnScrollStateChangedEvent(recyclerView.getId(), newState));

            // canScrollVertically(1) is false when no more content lies below, so end-reached
            // fires on every state change while at the bottom.
            if (!recyclerView.canScrollVertically(1)) {
                mEventDispatcher.dispatchEvent(new OnEndReachEvent(recyclerView.getId()));
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            ReactRecyclerView view = (ReactRecyclerView) recyclerView;
            super.onScrolled(recyclerView, dx, dy);
            WritableMap event = Arguments.createMap();
            // Reports first and last visible and completely visible positions plus the vertical
            // scroll offset.
            LinearLayoutManager streamLm = (LinearLayoutManager) view.getLayoutManager();
            int firVisPos = streamLm.findFirstVisibleItemPosition();
            event.putInt("firstVisibleItemPosition", firVisPos);
            event.putInt("lastVisibleItemPosition", streamLm.findLastVisibleItemPosition());
            int firComVisPos = streamLm.findFirstCompletelyVisibleItemPosition();
            event.putInt("firstCompletelyVisibleItemPosition", firComVisPos);
            event.putInt("lastCompletelyVisibleItemPosition", streamLm.findLastCompletelyVisibleItemPosition());
            event.putInt("scrollOffset", recyclerView.computeVerticalScrollOffset());
            // Child index of the first fully visible item, e.g. first visible 4 and first complete
            // 5 give child 1. When no item is fully visible the index leaves the range and the top
            // key is omitted.
            int pos = firComVisPos - firVisPos;
            int count = view.getChildCount();
            if (pos >= 0 && pos < count) {
                int top = view.getChildAt(pos).getTop();
                event.putInt("firstCompletelyVisibleItemTop", top);
            }
            mEventDispatcher.dispatchEvent(new OnScrolledEvent(recyclerView.getId(), event));

        }

    }
}
