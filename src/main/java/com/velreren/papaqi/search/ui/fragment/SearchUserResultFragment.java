/*
 * Loads user search results page by page for the current keyword into the shared list adapter,
 * following the same request and response path as the feed tab. requestFirstPage and
 * requestNextPage both call requestUsers. Its callback goes to handleUserResponse or the inherited
 * handleError, and both clear isFetching so the base class can start the next request. Requests
 * carry USER_TAG and are cancelled in onDestroy.
 */
package com.velreren.papaqi.search.ui.fragment;

import android.view.View;

import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.search.http.api.SearchApi;
import com.velreren.papaqi.search.http.entity.SearchUserItemEntity;
import com.velreren.papaqi.search.http.entity.SearchUserResultEntity;
import com.velreren.papaqi.search.ui.adapter.SearchResultListAdapter;
import com.velreren.papaqi.statistics.a.PingbackBuilder;
import com.velreren.papaqi.statistics.StatisticsConstants;
import org.velreren.net.RequestManager;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

import java.util.List;

public class SearchUserResultFragment extends SearchResultBaseFragment {
    public static final String USER_TAG = SearchUserResultFragment.class.getSimpleName();

    @Override
    protected void createAdapter() {
        adapter = new SearchResultListAdapter(getActivity(), 101);
    }

    @Override
    protected void requestFirstPage() {
        requestUsers(false);
    }

    @Override
    protected void requestNextPage() {
        requestUsers(true);
    }

    @Override
    protected void reportStatistics() {
        new PingbackBuilder().setType("act").setChannel(StatisticsConstants.CHANNEL_B).setRpage("search").setKeyword(keyword).setSearchType("user").setBlock("search_all").send();
    }

    private void requestUsers(final boolean isLoadMore) {
        // A first page always asks for page 1. A load-more asks for the last page reported by the
        // server plus one, so a stored page of 2 requests page 3.
        SearchApi.searchUser(keyword, isLoadMore ? page + 1 : 1 , USER_TAG, new ResponseCallback<ResponseEntity<SearchUserResultEntity>>() {
            @Override
            public void onResponse(ResponseEntity<SearchUserResultEntity> response) {
                handleUserResponse(response, isLoadMore);
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                handleError();
            }
        });
    }

    private void handleUserResponse(ResponseEntity<SearchUserResultEntity> response, boolean isLoadMore){
        // This is cleared before branching, so every outcome allows the next request.
        isFetching = false;
        if (!isLoadMore) {
            // Statistics are reported only for first pages, so scrolling further is not counted as
            // a new search.
            reportStatistics();
        }

        if (response == null || !response.isSuccess() || response.getData() == null || response.getData().getItems() == null) {
            // "A00013": the search found nothing
            if (response != null && "A00013".equals(response.getCode())) {
                // The no-results code stops further load-more requests and empties the list.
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
            List<SearchUserItemEntity> list = response.getData().getItems();
            if (!isLoadMore) {
                adapter.clearData();
            }

            // Only a remaining value of 1 allows another page.
            hasMore = response.getData().getRemaining() == 1;

            if (list.size() <= 0) {
                adapter.updateNoDataView(13, null);
                adapter.notifyDataSetChanged();
            } else {
                fetchSucceeded = true;
                // The next load-more builds on this server-reported page rather than on a local
                // count.
                page = response.getData().getPage();
                adapter.addUserItems(list);
                adapter.setSearchInfo(keyword, page);
                adapter.updateNoDataView(10, null);
                // The range starts one position past the data index of the first new item. With 10
                // items held after adding 10 to an empty list, it reports 10 insertions from
                // position 1.
                adapter.notifyItemRangeInserted(adapter.getDataCount() + 1 - list.size(), list.size());
            }
        }

        // The list's refreshing state stays on only while more users remain, and the loading
        // animation is hidden on every response.
        recyclerView.setRefreshing(hasMore);
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still pending under USER_TAG when the fragment is destroyed.
        RequestManager.getInstance().cancel(USER_TAG);

    }
}
