/*
 * Shows a paged plaza list from PlazaApi with pull-down refresh, pull-up load more, a loading
 * view, a tap-to-retry view on network errors and a nav title tied to the list header's position.
 * The root view is inflated and wired once per instance and returned on every onCreateView, and
 * onDestroyView detaches it from its parent so it can be placed in a new container.
 * refreshFirstPage and loadNextPage set page and pageSize, then call loadPlaza, whose callback
 * updates page, hasMore and loaded and either replaces or appends adapter items. Becoming visible
 * or resuming while visible triggers a first-page refresh, and the root view is hidden while the
 * fragment is not user-visible.
 */
package com.velreren.papaqi.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.api.PlazaApi;
import com.velreren.papaqi.http.entity.PlazaEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.adapter.PlazaAdapter;
import com.velreren.papaqi.ui.view.CommonPtrRecyclerView;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.StatusBarUtils;
import com.velreren.papaqi.utils.ToastUtils;

import org.teldetix.datareact.LifecycleFragment;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

public class PlazaFragment extends LifecycleFragment {

    private View rootView;
    private RelativeLayout loadingLayout;
    private RelativeLayout noNetworkLayout;
    private TextView noNetworkText;
    CommonPtrRecyclerView recyclerView;
    private View navTitle;
    private View titleView;
    private PtrAbstractLayout.OnRefreshListener refreshListener;
    private PlazaAdapter adapter;
    /**
     * Page sent with the next request: reset to 1 by refreshFirstPage and replaced from each
     * successful response.
     */
    int page = 1;
    /**
     * refreshFirstPage and loadNextPage both set this to 6 before requesting, so 10 is only used
     * if loadPlaza runs before either of them.
     */
    int pageSize = 10;
    /**
     * Set from each successful response; while false, pull-up issues no request.
     */
    private boolean hasMore = true;
    /**
     * True after a successful response. A refresh response first resets it, so it stays false if
     * that refresh is unsuccessful; network errors leave it unchanged.
     */
    private boolean loaded = false;

    public static PlazaFragment newInstance() {
        return new PlazaFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup below runs only on the first onCreateView; later calls return the kept view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.plaza_layout, container, false);
            noNetworkLayout = rootView.findViewById(R.id.rl_no_network_or_data);
            noNetworkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries as a refresh, but calls loadPlaza directly, so the current page and
                    // pageSize are used rather than being reset.
                    loadPlaza(true);
                }
            });
            noNetworkText = rootView.findViewById(R.id.tv_no_network_or_data);
            loadingLayout = rootView.findViewById(R.id.rl_loading);
            LottieAnimationView lav = rootView.findViewById(R.id.lav_loading);
            lav.setAlpha(0.4f);
            recyclerView = rootView.findViewById(R.id.plaza_list);
            // 去掉背景色
            recyclerView.setBackgroundColor(0);
            recyclerView.setPullLoadEnable(true);
            recyclerView.setPullRefreshEnable(true);

            refreshListener = new PtrAbstractLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshFirstPage();
                }

                @Override
                public void onLoadMore() {
                    loadNextPage();
                }
            };
            recyclerView.setOnRefreshListener(refreshListener);

            adapter = new PlazaAdapter(getContext(), this);
            // Inflated with no parent and added as a header before the adapter is set.
            titleView = LayoutInflater.from(getContext()).inflate(R.layout.plaza_title_text, null);
            recyclerView.addHeaderView(titleView);
            recyclerView.setAdapter(adapter);
            rootView.findViewById(R.id.search_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PingbackV5Sender().setBusiness("act").setType("20").setRseat("search_entrance").setRpage("discover").report();
                    PageNavigator.openSearch(getActivity());
                }
            });
            navTitle = rootView.findViewById(R.id.plaza_nav_title);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    Rect result = new Rect();
                    titleView.getGlobalVisibleRect(result);
                    // The nav title is shown only when the header's on-screen top is 0; for
                    // example a top of 120 hides it.
                    if (result.top != 0) {
                        navTitle.setVisibility(View.INVISIBLE);
                    } else {
                        navTitle.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Stays visible until the first response or error hides it.
            loadingLayout.setVisibility(View.VISIBLE);

            // Requests nothing while the fragment is not user-visible, because refreshFirstPage
            // checks the hint.
            refreshFirstPage();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without an attached activity, the status bar, report and refresh are skipped.
        if (isVisibleToUser && getActivity() != null) {
            StatusBarUtils.applyStatusBar(getActivity());
            PingbackV5Sender.obtain().setBusiness("act").setType("22").setRpage("discover").report();
            // A first-page load happens here only if no load has succeeded yet.
            if (!loaded)
                refreshFirstPage();
        }
        // rootView is null before the first onCreateView; INVISIBLE hides it but keeps its layout
        // space.
        if (rootView != null) {
            if (isVisibleToUser) {
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the first page on every visible resume, whether or not data was already
        // loaded.
        if (getUserVisibleHint()) {
            PingbackV5Sender.obtain().setBusiness("act").setType("22").setRpage("discover").report();
            refreshFirstPage();
        }
        if (!getUserVisibleHint()) {
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshFirstPage() {
        // Has no effect while hidden, so pull-down and the initial load do nothing in that state.
        if (getUserVisibleHint()) {
            page = 1;
            pageSize = 6;
            loadPlaza(true);
        }
    }

    private void loadNextPage() {
        if (hasMore) {
            pageSize = 6;
            loadPlaza(false);
        } else {
            // With nothing more to load, only false is passed to setRefreshing; no request is
            // made.
            recyclerView.setRefreshing(hasMore);
        }
    }

    public void refresh() {
        // Delegates to loadNextPage, so callers get the next page appended, or nothing when
        // hasMore is false.
        loadNextPage();
    }

    public void loadPlaza(final boolean isRefresh) {
        PlazaApi.fetchPlazaList(getContext(), page, pageSize, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // The response is cast to a plaza ResponseEntity before handling.
                handleResponse((ResponseEntity<PlazaEntity>) response);
            }

            public void handleResponse(ResponseEntity<PlazaEntity> response) {
                if (isRefresh)
                    loaded = false;
                // Any non-error response hides the loading and error views and shows the list,
                // even if the data turns out unusable.
                loadingLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // If any check fails, only the view changes above happen; items, page and hasMore
                // stay as they were.
                if (response != null && response.getData() != null && response.isSuccess()) {
                    loaded = true;
                    // hasMore is true only when getTotalCount returns exactly 1; for example 1
                    // gives true, 0 or 25 give false.
                    hasMore = response.getData().getTotalCount() == 1 ? true : false;
                    // The next page is the response's getPageSize value plus one; a value of 2
                    // makes the next request ask for page 3.
                    page = response.getData().getPageSize();
                    page++;
                    if (isRefresh) {
                        adapter.setItems(response.getData().getItems());
                    } else {
                        adapter.appendItems(response.getData().getItems());
                    }
                    recyclerView.setRefreshing(hasMore);
                }
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                // The callback can arrive after the fragment is detached; isAdded skips the view
                // changes and toast then.
                if (isAdded()) {
                    loadingLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    ToastUtils.showToastById(getActivity(), R.string.no_network_toast, 0);
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
