/*
 * A paged video feed of followed accounts, built on BaseViewPagerFragment. The subclass fills in
 * the base class's layout resource and adapter before delegating view creation to it. It also
 * supplies the two feed requests, for the first page and for the next page, and switches between
 * an empty-state panel and the pager. A tip label briefly shows how many videos were found.
 * Clicking the "go to recommend" link posts an event on DataEventBus, and HomePageFragment answers
 * that event by switching tabs. All requests are tagged with TAG so they can be cancelled together
 * in onDestroy.
 */
package com.velreren.papaqi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.http.api.FeedApi;
import com.velreren.papaqi.ui.adapter.MyPagerAdapter;
import com.velreren.papaqi.utils.AppLogger;

import java.util.ArrayList;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.velreren.net.RequestManager;

public class FollowFeedListFragment extends BaseViewPagerFragment {

    public static final String TAG = FollowFeedListFragment.class.getSimpleName();

    private RelativeLayout noDataLayout;

    private TextView goRecommendView;
    private TextView fetchTipView = null;

    @Override
    public String getLogTag() {
        return TAG;
    }

    public FollowFeedListFragment() {
        // The list starts empty rather than null, so requestMoreFeeds and the adapter always get a
        // usable list.
        feedList = new ArrayList<>();
    }

    /**
     * Plain factory that returns a new, unconfigured instance; it stops nothing itself.
     */
    public static FollowFeedListFragment stopAllVideos() {
        return new FollowFeedListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, "FollowFeedListFragment onCreateView");
        // Both layoutRes and adapter are assigned before the superclass call, so they are already
        // in place when it runs.
        layoutRes = R.layout.fragment_follow_feed;
        adapter = new MyPagerAdapter(getActivity(),feedList, "indx_fllw", TAG);

        View view = super.onCreateView(inflater, container, savedInstanceState);

        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data);

        fetchTipView = (TextView) view.findViewById(R.id.tv_fetch_videos_tip);
        // The tip stays hidden until onFeedCountChanged has a count to report.
        fetchTipView.setVisibility(View.GONE);

        goRecommendView = (TextView) view.findViewById(R.id.tv_go_recommend_page);
        goRecommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomePageFragment observes this event type and selects tab 0 when it arrives.
                DataEventBus.post(new DataReactEvent<>("go_to_recommend_page"));
            }
        });
        return view;
    }

    @Override
    public void requestFeeds(boolean isFirstLoad) {
        // The first page is always requested with 0L and 0, whatever isFirstLoad says; paging uses
        // the last feed id and 1 instead.
        FeedApi.getFeedList(getActivity(), 0L, 0, TAG, initFeedHttpCallback);
    }

    @Override
    public void requestMoreFeeds() {
        // With no feeds loaded there is no last id to page from, so no request is made.
        if (feedList != null && feedList.size() > 0) {
            // The id of the last loaded feed is the cursor for the next page. For example, with 10
            // feeds it is the id of feedList.get(9).
            FeedApi.getFeedList(getActivity(), feedList.get(feedList.size()-1).getFeedId(), 1, TAG, loadMoreFeedHttpCallback);
        }
    }

    @Override
    public void showLoadResult(boolean isEmpty) {
        // The empty panel and the pager are always toggled together, so exactly one of them is
        // visible.
        if (isEmpty) {
            noDataLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFeedCountChanged(int count) {
        // For example, a count of 5 is formatted into find_video_tips, shown, then hidden 2000 ms
        // later by the posted runnable.
        fetchTipView.setText(getString(R.string.find_video_tips, count));
        fetchTipView.setVisibility(View.VISIBLE);
        fetchTipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchTipView.setVisibility(View.GONE);
            }
        }, 2000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any request still pending under this fragment's tag once it is gone.
        RequestManager.getInstance().cancelRequestByTag(TAG);
    }
}
