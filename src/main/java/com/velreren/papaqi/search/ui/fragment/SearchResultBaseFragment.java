/*
 * Shared base for the keyword search result tabs. It builds the pull-to-load list and the loading
 * animation, holds the keyword, page and fetch flags, and decides when a request may start. A
 * search starts through refreshData, either when the fragment becomes visible with a keyword or
 * when setKeyword changes the keyword while the fragment is visible, and refreshData calls the
 * subclass's requestFirstPage. Scrolling to the end calls loadMore, which calls requestNextPage.
 * Subclasses must clear isFetching in their response and error handlers, because both entry points
 * refuse to start while it is set.
 */
package com.velreren.papaqi.search.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.search.ui.adapter.SearchResultListAdapter;
import com.velreren.papaqi.ui.view.CommonPtrRecyclerView;
import com.velreren.papaqi.utils.AppLogger;

import org.teldetix.datareact.LifecycleFragment;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

public abstract class SearchResultBaseFragment extends LifecycleFragment {

    public static final String TAG = SearchResultBaseFragment.class.getSimpleName();

    protected SearchResultListAdapter adapter;
    protected CommonPtrRecyclerView recyclerView;
    protected LottieAnimationView loadingView;
    protected String keyword;
    /**
     * The last page number as reported by the server in the feed and user tabs. It is 0 before any
     * page has loaded for the current keyword.
     */
    protected int page;
    /**
     * Prevents overlapping requests. It is set here before a request is sent and cleared by the
     * subclass handlers when the request finishes.
     */
    protected boolean isFetching = false;
    /**
     * Becomes true once a non-empty page has loaded. While it is false, errors replace the list
     * with the retry view.
     */
    protected boolean fetchSucceeded = false;
    /**
     * Mirrors the last setUserVisibleHint value. setKeyword reloads only while this is true.
     */
    protected boolean visible = false;

    /**
     * Starts true so the first load-more is allowed. The subclasses then set it from each
     * response.
     */
    protected boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logDebug(TAG, "onCreate");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        AppLogger.logDebug(TAG, "setUserVisibleHint = " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // A tab that has a keyword reloads every time it becomes visible, not only the first time.
        // refreshData still skips the reload while a request is pending.
        if (isVisibleToUser && keyword != null && !TextUtils.isEmpty(keyword)){
            refreshData();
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
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.logInfo(TAG, "onPause");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logInfo(TAG, "onCreateView");

        View root = inflater.inflate(R.layout.search_result_list_fragment, container, false);

        // The adapter has to exist before it is attached to the list below.
        createAdapter();

        loadingView = (LottieAnimationView) root.findViewById(R.id.lav_loading);
        recyclerView = (CommonPtrRecyclerView) root.findViewById(R.id.result_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Only load-more is wired up here. Pull-to-refresh is disabled and its callback is empty.
        recyclerView.setPullRefreshEnable(false);
        recyclerView.getContentView().setAdapter(adapter);
        recyclerView.setOnRefreshListener(new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                AppLogger.logInfo(TAG, "OnScrollListener_loadMorePage");
                loadMore();
            }
        });

        return root;
    }

    protected abstract void createAdapter();

    protected abstract void requestFirstPage();

    protected abstract void requestNextPage();

    protected abstract void reportStatistics();

    public void refreshData(){
        AppLogger.logDebug(TAG, "refreshData");
        // While a request is pending the call is ignored, so repeated triggers send only one
        // request.
        if (!isFetching){
            // Resetting page to 0 and hasMore to true lets a fresh search page from the start even
            // after the previous search reached its end.
            page = 0;
            hasMore = true;
            isFetching = true;
            // Before onCreateView has run, the request below is still sent, but the adapter and
            // animation are left alone.
            if (loadingView != null) {
                if (adapter != null) {
                    adapter.updateNoDataView(10, null);
                    adapter.clearData();
                }
                loadingView.setVisibility(View.VISIBLE);
                loadingView.playAnimation();
            }
            requestFirstPage();
        }
    }

    protected void loadMore() {
        AppLogger.logDebug(TAG, "load more isFetching?", isFetching, "isRemain?", hasMore);
        if (!isFetching) {
            if (hasMore) {
                // The flag is set before the request is sent, so a second end-of-list event
                // arriving before the response is ignored.
                isFetching = true;
                requestNextPage();
            } else {
                AppLogger.logDebug(TAG, "load more is no remaining");
                recyclerView.setRefreshing(false);
            }
        }
    }

    public void setKeyword(String keyword){
        // A null keyword throws here. A repeated keyword does nothing, while a new one resets the
        // page. A hidden tab waits for setUserVisibleHint to load the new keyword.
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            this.page = 0;
            if (visible) {
                refreshData();
            }
        }
    }

    protected void handleError(){
        isFetching = false;
        // The retry view replaces the list only when nothing has loaded for this search. Otherwise
        // the loaded items stay.
        if (!fetchSucceeded) {
            adapter.updateNoDataView(11, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshData();
                }
            });
        }
        // The list's loading state ends and the animation is hidden whether or not the retry view
        // was shown.
        recyclerView.refreshComplete();
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
    }
}
