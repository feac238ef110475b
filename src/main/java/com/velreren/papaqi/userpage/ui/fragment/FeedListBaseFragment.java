/*
 * Base for a paged, three-column feed grid on the user page, which subclasses fill from the
 * server. onCreateView sets up the grid, the adapter from createAdapter, the load-more scroll
 * listener and the empty state. refreshData and loadMore reset or keep the paging cursor
 * (lastFeedId, pageSize) and hand off to requestRefresh or requestMore. isFetching is set before
 * each request and must be cleared by the subclass when the response or error arrives; otherwise
 * no later refresh or load runs. Auto-play of feed items follows both the fragment's user-visible
 * hint and each item's place in the list, and is rechecked whenever scrolling stops.
 */
package com.velreren.papaqi.userpage.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.view.LoadMoreRecyclerView.RecyclerViewLoadMoreListener;
import com.velreren.papaqi.ui.view.NoDataView;
import com.velreren.papaqi.userpage.ui.UserPageModeHelper;
import com.velreren.papaqi.userpage.ui.adapter.FeedListAdapter;
import com.velreren.papaqi.userpage.ui.adapter.UserPageGridLayoutDecoration;
import com.velreren.papaqi.userpage.ui.view.FeedViewHolder;
import com.velreren.papaqi.utils.AppLogger;

import java.lang.ref.WeakReference;

import org.teldetix.datareact.LifecycleFragment;

/***
 * 分页列表的基类
 */
public abstract class FeedListBaseFragment extends LifecycleFragment {
    public static final String TAG = FeedListBaseFragment.class.getSimpleName();
    protected String uid;//正在访问的用户id,可能是自己
    protected String fromSource;//UserPageSource

    protected FeedListAdapter adapter;

    protected GridLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected NoDataView noDataView;
    /**
     * Sent with each request; a subclass clears it once a page with data has arrived.
     */
    protected boolean isFirstPage = true;
    /**
     * Paging cursor: 0 means start from the top, and subclasses set it to the id of the last feed
     * received.
     */
    protected long lastFeedId = 0;
    /**
     * refreshData puts it back to 21 for each new first page.
     */
    protected int pageSize = 21;//每一页的feed个数
    /**
     * Guards against overlapping requests: refreshData and loadMore ignore calls while it is true.
     */
    protected boolean isFetching = false;
    /**
     * False until a page with data arrives for the current uid; while it is false, an empty or
     * failed response replaces the list with a no-data page.
     */
    protected boolean hasLoaded = false;
    protected boolean isUserVisible = false;
    RecyclerViewLoadMoreListener loadMoreListener;

    /**
     * Last state passed to updateNoDataView.
     */
    protected ContentState state = ContentState.NORMAL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logDebug(TAG, "onCreate");
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys give empty strings, but with no arguments at all uid and fromSource
            // stay null.
            uid = bundle.getString("key_uid", "");
            fromSource = bundle.getString("key_from_source", "");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        AppLogger.logDebug(TAG, "setUserVisibleHint = " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;//控制自动播放
        if (isUserVisible) {
            reportVisibility();
        }
        // This hint can arrive before onCreateView, when there is no adapter yet.
        if (adapter != null) {
            updateAutoPlay();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLogger.logDebug(TAG, "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logInfo(TAG, "onResume");
        if (!UserPageModeHelper.isNotHomeNaviSource(fromSource)) {//从主页导航点击进入
            refreshData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.logInfo(TAG, "onPause");
    }

    public void setUid(String uid) {
        AppLogger.logDebug(TAG, "setUid");
        // TextUtils.equals treats two nulls as equal, so setting the same uid again, or null over
        // null, does nothing.
        if (!TextUtils.equals(uid, this.uid)) {//切换了uid
            // Cleared so the next empty or failed response shows the empty page for the new user.
            hasLoaded = false;
            this.uid = uid;
            if (adapter != null) {//如果在用户页未创建，未加载。会在切回自己页的resume中加载
                initEmptyState();
                adapter.setOwnerId(uid);
                adapter.clearAll();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logInfo(TAG, "onCreateView");
        registerEvents();
        View view = inflater.inflate(R.layout.feed_list_fragment, container, false);
        layoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        // Position 0 is the header, and positions past the feeds (the footer) take all 3 columns.
        // With 5 feeds, positions 1 to 5 take one column each and position 6 spans the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 头部和feed之后的条目占满一整行
                return position < 1 || (position - 1) >= adapter.getFeedCount() ?
                        layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_user_page);
        recyclerView.setLayoutManager(layoutManager);
        createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new UserPageGridLayoutDecoration());
        // Calls loadMore when the listener decides the list is near its end; refreshData resets
        // it.
        loadMoreListener = new RecyclerViewLoadMoreListener(layoutManager) {
            @Override
            public void onLoadMore() {
                AppLogger.logInfo(TAG, "OnScrollListener_loadMorePage");
                loadMore();
            }
        };
        recyclerView.addOnScrollListener(loadMoreListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Auto-play is rechecked only once scrolling comes to rest, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateAutoPlay();
                }
            }
        });
        noDataView = (NoDataView) view.findViewById(R.id.no_data_layout);
        // Shows the subclass's empty page until data arrives.
        initEmptyState();
        return view;
    }

    /**
     * 静止状态 && recyclerView滚动导致停止 && 显示到自己的页面 需要设置自动播放
     */
    protected void updateAutoPlay() {
        AppLogger.logDebug(TAG, "updateAutoPlay");
        // Holders are held weakly, so holders already collected come back null and are skipped.
        for (WeakReference<FeedViewHolder> feedHolder : adapter.getFeedHolders()) {
            if (feedHolder.get() == null) {
                continue;
            }
            FeedViewHolder holder = feedHolder.get();
            // An item plays only when the fragment is visible to the user and its work view has at
            // least half its height between the list's top and bottom edges.
            if (!isUserVisible || !isAutoPlayVisible(holder.workItemView)) {//用户查看安卓定义已经停止了，或者不可见，则停止播放
                holder.setAnimating(false);
            } else {
                holder.setAnimating(true);
            }
        }

        // The adapter is told the same visibility, for holders bound later.
        adapter.setOwner(isUserVisible);
    }

    public void refreshData() {
        AppLogger.logDebug(TAG, "refreshData");
        // A call made while a fetch is running is dropped, not queued.
        if (!isFetching) {
            // Paging restarts: cursor 0, page size 21, more data assumed, and the scroll
            // listener's state reset.
            pageSize = 21;
            lastFeedId = 0;
            if (adapter != null)
                adapter.setHasMore(true);
            if (loadMoreListener != null) {
                loadMoreListener.reset();
            }
            isFetching = true;
            requestRefresh();
        }
    }

    /**
     * 加载更多
     */
    protected void loadMore() {
        AppLogger.logDebug(TAG, "load more isFetching?", isFetching, "isRemain?", adapter.getHasMore());
        // A load-more while a fetch is running is dropped.
        if (!isFetching) {
            //判断是否已经显示过无更多数据了
            if (adapter.getHasMore()) {
                //设置 footer状态，转圈
                adapter.resetFooter();
                isFetching = true;
                requestMore();

            } else {
                AppLogger.logDebug(TAG, "load more is no remaining");
                // When nothing remains, the footer shows the no-more-data text and no request is
                // sent.
                adapter.setFooterState(false, R.string.ppq_user_page_no_more_data);
            }
        }
    }

    /**
     * 根据情况，切换不同的no data page
     */
    protected void updateNoDataView(ContentState state) {
        AppLogger.logDebug(TAG, "updateNoDataView");
        this.state = state;
        switch (state) {
            case NO_LIKE:
                // The owner and a visitor see different empty-page texts.
                int strId = UserPageModeHelper.isCurrentLoginUser(uid, fromSource) ?
                        R.string.ppq_user_page_no_like_owner : R.string.ppq_user_page_no_like_visitor;
                recyclerView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);

                noDataView.setContent(R.drawable.ppq_empty_like_bg, strId, null);
                break;
            case NO_FEED:
                noDataView.setVisibility(View.VISIBLE);
                strId = UserPageModeHelper.isCurrentLoginUser(uid, fromSource) ?
                        R.string.ppq_user_page_no_work_owner : R.string.ppq_user_page_no_work_visitor;
                recyclerView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setContent(R.drawable.ppq_empty_camera_bg, strId, null);
                break;
            case NORMAL:
                noDataView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            case NO_NETWORK:
                recyclerView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                strId = R.string.ppq_user_page_no_network;
                // Only the no-network page offers a click, which retries with refreshData.
                noDataView.setContent(R.drawable.ppq_empty_network_bg, strId, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshData();
                    }
                });
                break;
            case UNLOGIN:
                recyclerView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setContent(R.drawable.ppq_empty_like_bg, R.string.ppq_user_page_no_loginin, null);
                break;

        }
    }

    protected abstract void createAdapter();//创建adapter

    protected abstract void requestRefresh();//首次进入或者刷新时向服务器请求数据

    protected abstract void requestMore();//继续加载更多信息

    /**
     * Called each time the fragment becomes visible to the user.
     */
    protected abstract void reportVisibility();

    /**
     * Called at the start of every onCreateView, before the layout is inflated.
     */
    protected abstract void registerEvents();

    /**
     * 初始化empty data下的状态，发呆和喜欢都需要单独设置
     */
    protected abstract void initEmptyState();

    /**
     * 切换到no data page时的状态，　作品状态：需要网络和切换用户时不同，　喜欢状态：需要登录，需要获得相关人的信息
     */
    public enum ContentState {
        NO_LIKE, //没有喜欢的作品
        NO_FEED, //没有作品
        NO_NETWORK,//没有网络
        NORMAL,  //有数据,正常态
        UNLOGIN//用户未登陆
    }


    /**
     * True when the view is at least half inside the list vertically, checked against both edges.
     */
    private boolean isAutoPlayVisible(View view) {
        return isViewAboveListBottom(view) && isViewPastListTop(view);
    }

    /**
     * view的top没有过recyclerview的中值则返回真
     *
     * @param view 要判断的view
     */
    private boolean isViewPastListTop(View view) {

        // Example: list top 0, view top -100, height 300 gives 0 - (-100) = 100 < 150, so less
        // than half has gone above the list and the view counts as visible.
        return recyclerView.getTop() - view.getTop() < view.getHeight() / 2;
    }

    /**
     * view在recyclerView底部以上的部分超过自身一半高度则返回真
     *
     * @param view 要判断的view
     */
    private boolean isViewAboveListBottom(View view) {

        // Example: list top 0, list height 1000, view top 900, height 300 gives 1000 - 900 = 100,
        // which is not above 150, so the view counts as out of view.
        return recyclerView.getTop()
                + recyclerView.getHeight()
                - view.getTop() > view.getHeight() / 2;
    }
}
