/*
 * Shows recommended feeds in the shared view-pager base, using an adapter tagged "indx_rec" over a
 * list created in the constructor. First and later loads go through FeedApi.getRecommendFeeds
 * tagged with TAG, and onDestroy cancels requests with that tag. onFeedCountChanged shows a tip
 * with the added count for two seconds, and hideNoClickMask posts "home_page_init_done" unless
 * debug is enabled.
 */
package com.velreren.papaqi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.config.VideoConfig;
import com.velreren.papaqi.http.api.FeedApi;
import com.velreren.papaqi.ui.adapter.MyPagerAdapter;
import com.velreren.papaqi.utils.AppLogger;

import java.util.ArrayList;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.velreren.net.RequestManager;

public class RecommendFeedListFragment extends BaseViewPagerFragment {
    public static final String TAG = RecommendFeedListFragment.class.getSimpleName();

    private TextView fetchTipView = null;

    public RecommendFeedListFragment() {
        // Created in the constructor so the list exists before onCreateView builds the adapter,
        // and the same list is kept across view recreation.
        feedList = new ArrayList<>();
    }

    public static RecommendFeedListFragment newInstance() {
        return new RecommendFeedListFragment();
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, "RecommendFeedListFragment onCreateView");
        // layoutRes and the adapter are set before super.onCreateView, which inflates and binds
        // the page.
        layoutRes = R.layout.fragment_recommend_feed;
        adapter = new MyPagerAdapter(getActivity(), feedList, "indx_rec", TAG);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        fetchTipView = (TextView) rootView.findViewById(R.id.tv_fetch_videos_tip);
        // Hidden until onFeedCountChanged shows it.
        fetchTipView.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance().cancelByTag(TAG);
    }

    @Override
    public void requestFeeds(boolean isRefresh) {
        // isRefresh is not passed on; first and later loads differ only in the second argument and
        // the callback.
        FeedApi.getRecommendFeeds(getActivity(), 0, TAG, initFeedHttpCallback);
    }

    @Override
    public void requestMoreFeeds() {
        FeedApi.getRecommendFeeds(getActivity(), 1, TAG, loadMoreFeedHttpCallback);
    }

    @Override
    public void onFeedCountChanged(int addedCount) {
        // For example, 5 added feeds put the formatted tip with 5 on screen, and it is hidden 2000
        // ms later.
        fetchTipView.setText(getString(R.string.fetch_recommend_video_tip, addedCount));
        fetchTipView.setVisibility(View.VISIBLE);
        fetchTipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchTipView.setVisibility(View.GONE);
            }
        }, 2000);
    }


    @Override
    public void hideNoClickMask() {
        super.hideNoClickMask();
        // With DEBUG_ENABLED true, no init-done event is posted.
        if (!VideoConfig.DEBUG_ENABLED) {
            DataEventBus.post(new DataReactEvent<>("home_page_init_done"));
        }
    }
}
