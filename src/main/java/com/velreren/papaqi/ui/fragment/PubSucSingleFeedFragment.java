/*
 * Pages through a fixed list of feeds passed in arguments under "key_feed_entities", using the
 * shared view-pager base. Pull refresh and load-more are both turned off and the request methods
 * are empty, so only the passed feeds are shown.
 */
package com.velreren.papaqi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.papaqi.ui.adapter.MyPagerAdapter;

public class PubSucSingleFeedFragment extends BaseViewPagerFragment {
    public static final String TAG = PubSucSingleFeedFragment.class.getSimpleName();

    public static PubSucSingleFeedFragment newInstance() {
        return new PubSucSingleFeedFragment();
    }


    @Override
    public String getLogTag() {
        return TAG;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            feedList = bundle.getParcelableArrayList("key_feed_entities");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is built from feedList before super.onCreateView runs, and viewPager is used
        // only after it returns.
        adapter = new MyPagerAdapter(getActivity(), feedList,
                "vplay", TAG);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        viewPager.setPullRefreshEnable(false);
        viewPager.setPullLoadEnable(false);
        return rootView;
    }


    @Override
    public void requestFeeds(boolean isRefresh) {

    }


    @Override
    public void requestMoreFeeds() {

    }
}
