/*
 * Loads feed search results page by page for the current keyword and fills the shared list
 * adapter. The base fragment sets isFetching and then calls requestFirstPage or requestNextPage,
 * and both route into requestFeed. Its callback hands the result to handleFeedResponse or to the
 * inherited handleError, and each of these clears isFetching again so the next request may start.
 * The page number, hasMore and fetchSucceeded are base-class fields that the next request reads.
 * Requests are sent with FEED_TAG so that onDestroy can cancel them.
 */
package com.velreren.papaqi.search.ui.fragment;

import android.view.View;

import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.search.http.api.SearchApi;
import com.velreren.papaqi.search.http.entity.SearchFeedItemEntity;
import com.velreren.papaqi.search.http.entity.SearchFeedResultEntity;
import com.velreren.papaqi.search.ui.adapter.SearchResultListAdapter;
import com.velreren.papaqi.statistics.a.PingbackBuilder;
import com.velreren.papaqi.statistics.StatisticsConstants;
import com.velreren.papaqi.utils.AppLogger;
import org.velreren.net.RequestManager;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

import java.util.List;

public class SearchFeedResultFragment extends SearchResultBaseFragment{

    public static final String FEED_TAG = SearchFeedResultFragment.class.getSimpleName();

    @Override
    protected void createAdapter() {
        adapter = new SearchResultListAdapter(getActivity(), 100);
    }

    @Override
    protected void requestFirstPage() {
        requestFeed(false);
    }

    @Override
    protected void requestNextPage() {
        requestFeed(true);
    }

    @Override
    protected void reportStatistics() {
        new PingbackBuilder().setType("act").setChannel(StatisticsConstants.CHANNEL_B).setRpage("search").setKeyword(keyword).setSearchType("feed").setBlock("search_all").send();
    }

    private void requestFeed(final boolean isLoadMore) {
        // A first page always asks for page 1. A load-more asks for the page after the one the
        // server last reported, so a stored page of 3 sends a request for 4.
        SearchApi.searchFeed(keyword, isLoadMore ? page + 1 : 1 , FEED_TAG, new ResponseCallback<ResponseEntity<SearchFeedResultEntity>>() {
            @Override
            public void onResponse(ResponseEntity<SearchFeedResultEntity> response) {
                handleFeedResponse(response, isLoadMore);
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                AppLogger.logDebug(FEED_TAG,"searchResults  error");
                handleError();
            }
        });
    }

    private void handleFeedResponse(ResponseEntity<SearchFeedResultEntity> response, boolean isLoadMore){
        // This is cleared before any branch runs, so every outcome, good or bad, lets a later
        // refresh or load-more start.
        isFetching = false;
        if (!isLoadMore) {
            reportStatistics();
        }

        if (response == null || !response.isSuccess() || response.getData() == null || response.getData().getItems() == null) {
            // "A00013": the search found nothing
            if (response != null && "A00013".equals(response.getCode())) {
                hasMore = false;
                adapter.clearData();
                adapter.updateNoDataView(12, null);
                adapter.notifyDataSetChanged();
            } else if (!fetchSucceeded) {
                adapter.updateNoDataView(11, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshData();
                    }
                });
            }

        } else {
            List<SearchFeedItemEntity> list = response.getData().getItems();
            if (!isLoadMore) {
                // A first page replaces whatever the list held, while a load-more appends to it.
                adapter.clearData();
            }

            // Any value other than 1 ends paging, and loadMore then refuses to send further
            // requests.
            hasMore = response.getData().getHasMore() == 1;

            if (list.size() <= 0) {
                adapter.updateNoDataView(13, null);
                adapter.notifyDataSetChanged();
            } else {
                fetchSucceeded = true;
                // The page number is taken from the server rather than counted here, so the next
                // load-more follows whatever page the server says it returned.
                page = response.getData().getPage();
                adapter.addFeedItems(list);
                adapter.setSearchInfo(keyword, page);
                if (response.getData().getStatus() == 0) {
                    adapter.updateNoDataView(14, null);
                } else if (response.getData().getStatus() == 1) {
                    adapter.updateNoDataView(10,null);
                }else {
                    adapter.updateNoDataView(13, null);
                }
                // The start position is offset by one from the data count. With 20 items held
                // after adding 5, this reports 5 insertions starting at adapter position 16.
                adapter.notifyItemRangeInserted(adapter.getDataCount() + 1 - list.size(), list.size());
            }
        }
        // This passes hasMore to the list's refreshing state, so the state is switched off once
        // the server reports that no pages remain.
        recyclerView.setRefreshing(hasMore);
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still pending under FEED_TAG when the fragment is destroyed.
        RequestManager.getInstance().cancel(FEED_TAG);
    }
}
