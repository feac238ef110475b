/*
 * Searches materials for a keyword and fills the shared list adapter, keeping its own page counter
 * and a session value supplied by the server. First-page and next-page requests both go through
 * requestPage, whose callback lands in handleMaterialResponse or handleMaterialError, and these
 * clear isFetching and hide the loading animation. Unlike the feed and user tabs, the keyword can
 * also be changed directly. changeKeyword reloads at once, while setKeywordSilently only stores
 * the keyword for a later refresh. The pageSize and searchSession values come from each non-empty
 * response and are sent back with the next page request, and requests tagged MATERIAL_TAG are
 * cancelled in onDestroy.
 */
package com.velreren.papaqi.search.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.search.http.api.SearchApi;
import com.velreren.papaqi.search.http.entity.SearchMaterialItemEntity;
import com.velreren.papaqi.search.http.entity.SearchMaterialResultEntity;
import com.velreren.papaqi.search.ui.activity.PPQSearchActivity;
import com.velreren.papaqi.search.ui.adapter.SearchResultListAdapter;
import com.velreren.papaqi.statistics.a.PingbackBuilder;
import com.velreren.papaqi.statistics.StatisticsConstants;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FragmentUtils;
import com.velreren.papaqi.utils.KeyboardUtils;
import org.velreren.net.RequestManager;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

import java.util.List;

public class SearchMaterialResultFragment extends SearchResultBaseFragment {
    private static final String MATERIAL_TAG = SearchMaterialResultFragment.class.getSimpleName();
    /**
     * The last page shown, counted locally. It starts at 1, is reset to 1 on each first-page
     * request, and rises only when a load-more result for the current keyword is added.
     */
    private int currentPage = 1;
    /**
     * This is sent as the page-size argument of load-more requests and is overwritten with
     * getLastBPage from each non-empty response.
     */
    private int pageSize = 1;
    /**
     * Holds the real query from the last non-empty response and is sent with the next load-more.
     * First-page requests send null instead.
     */
    private String searchSession;

    @Override
    protected void createAdapter() {
        adapter = new SearchResultListAdapter(getActivity(), 102);
    }

    @Override
    protected void requestFirstPage() {
        currentPage = 1;
        // Passes page 1, a page size of 1 and a null session rather than the stored fields, so a
        // new search does not carry over the previous search's session.
        requestPage(1, 1, keyword, null, false);
    }

    @Override
    protected void requestNextPage() {
        // loadNextPage decides whether a request is actually sent, based on hasMore.
        loadNextPage(keyword);
        AppLogger.logDebug(MATERIAL_TAG, "searchMoreResults loadMoreComplete :");
    }

    @Override
    protected void reportStatistics() {
        // Statistics are sent only when the fragment is hosted in PPQSearchActivity. In any other
        // host, a first-page result reports nothing.
        if (FragmentUtils.findActivity(this) instanceof PPQSearchActivity){
            new PingbackBuilder().setType("act").setChannel(StatisticsConstants.CHANNEL_B).setRpage("search").setKeyword(keyword).setSearchType("mat").setBlock("search_all").send();
        }
    }

    public void changeKeyword(String newKeyword) {
        AppLogger.logDebug(MATERIAL_TAG, "mKeyword: ", keyword);
        // The same keyword does nothing, so repeating a search does not reload it. A null
        // newKeyword throws here.
        if (!newKeyword.equals(keyword)) {
            keyword = newKeyword;
            refreshSearch();
            AppLogger.logDebug(MATERIAL_TAG,"search material : keyword is : ", keyword, " ,mKeyword is : ",keyword);
        }
    }

    /**
     * Stores the keyword without sending a request. The next refreshData or refreshSearch uses it.
     */
    public void setKeywordSilently(String newKeyword) {
        if (!newKeyword.equals(keyword)) {
            keyword = newKeyword;
        }
    }

    /**
     * Unlike refreshData, this neither checks nor sets isFetching and leaves hasMore and page
     * unchanged.
     */
    private void refreshSearch(){
        // The list and loading animation are reset only after the views exist. The request below
        // is sent either way.
        if (loadingView != null) {
            if (adapter != null) {
                adapter.updateNoDataView(10, null);
                adapter.clearData();
            }
            loadingView.setVisibility(View.VISIBLE);
            loadingView.playAnimation();
        }

        // A null or empty keyword still shows the loading state but sends no request.
        if (!TextUtils.isEmpty(keyword)) {
            requestFirstPage();
        }
    }

    /**
     * The parameters shadow the fields of the same names, so the values passed in are the ones
     * sent. The fields change only in the response handler.
     */
    private void requestPage(int currentPage, int pageSize, String keyword, String searchSession, final boolean isLoadMore) {
        // A fresh search drops the old items and clears fetchSucceeded, so a failure now shows the
        // retry view even if an earlier keyword had loaded.
        if (!isLoadMore) {
            if (adapter != null) {
                adapter.clearData();
            }
            fetchSucceeded = false;
        }

        SearchApi.searchMaterial(currentPage, pageSize, keyword, searchSession, MATERIAL_TAG, new ResponseCallback<ResponseEntity<SearchMaterialResultEntity>>() {
            @Override
            public void onResponse(ResponseEntity<SearchMaterialResultEntity> response) {
                handleMaterialResponse(response, isLoadMore);
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                handleMaterialError();
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });
    }

    private void handleMaterialResponse(ResponseEntity<SearchMaterialResultEntity> response, boolean isLoadMore) {
        isFetching = false;
        // Pull-to-load is re-enabled on every response, and the failure branch below switches it
        // off again.
        recyclerView.setPullLoadEnable(true);
        if (!isLoadMore) {
            reportStatistics();
        }

        if (response == null || response.getData() == null || !response.isSuccess() || response.getData().getItems() == null) {
            // "A00013": the search found nothing
            if (response != null && "A00013".equals(response.getCode())) {
                adapter.clearData();
                recyclerView.setRefreshing(false);
                adapter.updateNoDataView(12, null);
                adapter.notifyDataSetChanged();
                hideLoading();

            } else {
                // Any failure other than the no-results code disables pull-to-load, even while
                // earlier pages are still shown.
                recyclerView.setPullLoadEnable(false);
                AppLogger.logDebug(MATERIAL_TAG, "系统异常 : mFetchSuccess :", fetchSucceeded);
                if (!fetchSucceeded) {
                    adapter.updateNoDataView(11, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refreshSearch();
                        }
                    });
                }
                recyclerView.refreshComplete();
                hideLoading();
            }
        } else {
            List<SearchMaterialItemEntity> list = response.getData().getItems();
            hasMore = response.getData().isHasMore();

            AppLogger.logDebug(MATERIAL_TAG, "list :", list.size(), "  ,mCurrentPage: ", currentPage);
            // An empty load-more keeps the existing items. An empty first page clears them and
            // shows the no-data view.
            if (list.size() <= 0) {
                if (!isLoadMore) {
                    adapter.updateNoDataView(13, null);
                    adapter.clearData();
                }
                recyclerView.setRefreshing(false);
                hideLoading();
                AppLogger.logDebug(MATERIAL_TAG, "loadMoreComplete :");
            } else {
                fetchSucceeded = true;
                // pageSize and searchSession are updated before the keyword check below, so they
                // change even when the result is then dropped.
                pageSize = response.getData().getLastBPage();
                searchSession = response.getData().getRealQuery();
                AppLogger.logDebug(MATERIAL_TAG, "mKeyword: ", keyword, "response.getData().getQuery(): ", response.getData().getQuery());

                // results for an older keyword are not shown
                if (response.getData().getQuery().equals(keyword)) {
                    if (!isLoadMore) {
                        adapter.clearData();
                    } else {
                        // currentPage advances only after a matching load-more. With currentPage
                        // at 2, the request asks for page 3 and this sets currentPage to 3.
                        currentPage++;
                    }
                    AppLogger.logDebug(MATERIAL_TAG, " response mCurrentPage: ", currentPage);
                    adapter.addMaterialItems(list);
                    adapter.setSearchInfo(keyword, currentPage);
                    adapter.updateNoDataView(10, null);
                    adapter.notifyDataSetChanged();
                    hideLoading();
                }
                // Keeps the list's refreshing state on while the server reports more pages.
                recyclerView.setRefreshing(hasMore);
            }
        }
    }

    private void hideLoading(){
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
    }

    private void handleMaterialError() {
        isFetching = false;

        if (!fetchSucceeded) {
            recyclerView.setPullLoadEnable(false);
            adapter.updateNoDataView(11, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshSearch();
                }
            });
        }
        recyclerView.refreshComplete();
        hideLoading();
    }

    private void loadNextPage(String keyword) {
        AppLogger.logDebug(MATERIAL_TAG, "loadMoreResult  mCurrentPage:  ", currentPage);
        if (hasMore) {
            // Asks for the page after currentPage with the stored page size and session, so a
            // currentPage of 2 requests page 3.
            requestPage(currentPage + 1, pageSize, keyword, searchSession, true);
        } else {
            recyclerView.setRefreshing(hasMore);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still pending under MATERIAL_TAG when the fragment is destroyed.
        RequestManager.getInstance().cancel(MATERIAL_TAG);
    }

}
