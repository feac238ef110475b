/*
 * Exposes ReactRecyclerView to React under CLASS_NAME. It creates the view in a scrollbar-themed
 * context, maps three JS commands to view calls and forwards each prop to a matching view setter.
 * Children from React go into the view's cell pool through addNewView instead of being attached,
 * and single-child removals are ignored. A scroll listener added in addEventEmitters sends scroll
 * state and visible-range data to JS as direct events.
 */
package com.facebook.react.views.recyclerlistview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.facebook.react.R;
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

import java.util.HashMap;
import java.util.Map;

public class ReactRecyclerViewManager extends ViewGroupManager<ReactRecyclerView> {

    /**
     * The component name JS uses to refer to this native view.
     */
    private final static String CLASS_NAME = "QYReactRecyclerView";

    /**
     * Command ids; getCommandsMap publishes them under the KEY_ names, and receiveCommand switches
     * on them.
     */
    private final static int VALUE_SCROLL_TO_POSITION = 1;
    private final static int VALUE_SCROLLBY = 2;
    private final static int VALUE_CELL_RENDER_END = 3;

    private final static String KEY_SCROLL_TO_POSITION = "scrollToPosition";
    private final static String KEY_SCROLLBY = "scrollBy";
    private final static String KEY_CELL_RENDER_END = "cellRenderEnd";

    private final static String CELL_VIEW_HEIGHT = "cellViewHeight";
    private final static String DATA_SIZE = "dataSize";
    private final static String RECYCLER_SIZE = "recyclerSize";

    @Override
    public String getName() {
        return CLASS_NAME;
    }

    @Override
    protected ReactRecyclerView createViewInstance(ThemedReactContext reactContext) {
        // The themed context supplies the scrollbar style; scrollbars start disabled, and the
        // scrollBarEnabled prop can turn them on.
        ReactRecyclerView cView = new ReactRecyclerView(new ContextThemeWrapper(reactContext, R.style.ScrollbarRecyclerView));
        cView.setVerticalScrollBarEnabled(false);
        return cView;
    }

    @Override
    public Map getCommandsMap() {
        return MapBuilder.builder()
                .put(KEY_SCROLL_TO_POSITION, VALUE_SCROLL_TO_POSITION)
                .put(KEY_SCROLLBY, VALUE_SCROLLBY)
                .put(KEY_CELL_RENDER_END, VALUE_CELL_RENDER_END)
                .build();
    }

    /**
     * Each command reads an int from args[0] and ignores empty or null args; unknown ids do
     * nothing. The two scroll commands are posted so they run on a later pass of the view's
     * message queue, while cellRenderEnd runs at once.
     */
    @Override
    public void receiveCommand(final ReactRecyclerView root, final int commandId, final ReadableArray args) {
        switch (commandId) {
            case VALUE_SCROLL_TO_POSITION: {
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        if (args != null && args.size() > 0) {
                            root.moveToPosition(args.getInt(0));
                        }
                    }
                });
                break;
            }

            case VALUE_SCROLLBY: {
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        if (args != null && args.size() > 0) {
                            // Scrolls vertically by the given raw pixel amount, with no dp
                            // conversion.
                            root.scrollBy(0, args.getInt(0));
                        }
                    }
                });
                break;
            }
            case VALUE_CELL_RENDER_END: {
                if (args != null && args.size() > 0) {
                    root.invalidateHeader(args.getInt(0));
                }
                break;
            }
        }
    }

    /**
     * Both events use a registration name equal to the event name, so JS receives them under those
     * prop names.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {

        Map<String, Object> eventMap = new HashMap<>();

        // 监听摇动状态
        eventMap.put(
                "onScrollStateChanged",
                MapBuilder.of("registrationName", "onScrollStateChanged"));

        // 监听滚动事件
        eventMap.put(
                "onScrolled",
                MapBuilder.of("registrationName", "onScrolled"));

        return eventMap;
    }

    /**
     * 设置相关事件监听
     */
    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, ReactRecyclerView view) {

        super.addEventEmitters(reactContext, view);

        // This listener is separate from the one the view adds for moveToPosition; both receive
        // every scroll.
        view.addOnScrollListener(new ScrollEvent(reactContext));

    }

    /**
     * 复写方法对View进行自定义添加
     */
    @Override
    public void addView(ReactRecyclerView parent, View child, int index) {
        // The index is ignored; the child joins the pool and is not attached until the adapter
        // hands it out.
        parent.addNewView(child);
    }

    /**
     * Ignored so pooled cells are not removed one by one; only removeAllViews clears anything.
     */
    @Override
    public void removeView(ReactRecyclerView parent, View view) {
        //NOOP
    }

    @Override
    public void removeViewAt(ReactRecyclerView parent, int index) {
        // NOOP
    }

    @Override
    public int getChildCount(ReactRecyclerView parent) {
        // Counts only attached item views, not pooled cells.
        return parent.getChildCount();
    }

    @Override
    public void removeAllViews(ReactRecyclerView parent) {
        // Detaches items and sets the item count to zero.
        parent.removeAllView();
    }

    /**
     * 此处对外提供 item 总数
     */
    @ReactProp(name = DATA_SIZE)
    public void setDataSize(ReactRecyclerView view, int dataSize) {
        view.setDataSize(dataSize);
    }
    
    /**
     * 设置 item 默认高度
     */
    @ReactProp(name = CELL_VIEW_HEIGHT)
    public void setCellViewHeight(ReactRecyclerView view, int pointHeight) {
        /**
         * 设置高度
         * 将 DIP、或 DP 转换为 Pixel
         */
        view.setCellViewHeight((int) PixelUtil.toPixelFromDIP(pointHeight));
    }

    /**
     * 设置缓存数量
     */
    @ReactProp(name = RECYCLER_SIZE)
    public void setRecyclerSize(ReactRecyclerView view, int recyclerSize) {
        // Changing the cap also empties the view's pool.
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

    /**
     * Expects "pos" as an int and "height" in dp; a null map is ignored.
     */
    @ReactProp(name = "cellHeightByPos")
    public void setCellHeightByPos(ReactRecyclerView view, ReadableMap readableMap) {
        if (readableMap == null) {
            return;
        }
        int position = readableMap.getInt("pos");
        view.setCellHeightByPos((int) PixelUtil.toPixelFromDIP(readableMap.getDouble("height")), position);
    }

    /**
     * 相关可能使用的事件
     */
    private static final class ScrollEvent extends OnScrollListener {

        /**
         * Fetched once from UIManagerModule when the listener is created.
         */
        private final EventDispatcher mEventDispatcher;

        public ScrollEvent(ThemedReactContext reactContext) {
            super();
            mEventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        }

        /**
         * 摇动状态监听
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Sends RecyclerView's SCROLL_STATE_* value as reported, tagged with the view id.
            super.onScrollStateChanged(recyclerView, newState);

            mEventDispatcher.dispatchEvent(
                    new OnScrollStateChangedEvent(
                            recyclerView.getId(),
                            newState));
        }

        /**
         * 滚动事件监听
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Sends the first and last visible and completely visible positions. The offset turns
            // the first completely visible position into a child index, e.g. first visible 4 and
            // first completely visible 5 gives child 1, whose top is sent. When no item is
            // completely visible the position is -1, the offset is negative and the top is
            // omitted.
            ReactRecyclerView reactRecyclerView = (ReactRecyclerView) recyclerView;

            super.onScrolled(recyclerView, dx, dy);
            WritableMap event = Arguments.createMap();

            RecyclerView.LayoutManager layoutManager = reactRecyclerView.getLayoutManager();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

            // scrollView 第一个可见 item 所在的 position
            event.putInt("firstVisibleItemPosition", firstVisibleItemPosition);
            // scrollView 最后一个可见 item 所在的 position
            event.putInt("lastVisibleItemPosition", lastVisibleItemPosition);

            int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            int offset = firstCompletelyVisibleItemPosition - firstVisibleItemPosition;
            // scrollView 第一个完全可见 item 所在的 position
            event.putInt("firstCompletelyVisibleItemPosition", firstCompletelyVisibleItemPosition);

            event.putInt("lastCompletelyVisibleItemPosition", linearLayoutManager.findLastCompletelyVisibleItemPosition());

            int childCount = reactRecyclerView.getChildCount();
            if (offset >= 0 && offset < childCount) {
                View view = reactRecyclerView.getChildAt(offset);
                // scrollView 第一个完全可见 item 的 top 值
                event.putInt("firstCompletelyVisibleItemTop", view.getTop());
            }

            mEventDispatcher.dispatchEvent(
                    new OnScrolledEvent(
                            recyclerView.getId(),
                            event));
        }
    }

}
