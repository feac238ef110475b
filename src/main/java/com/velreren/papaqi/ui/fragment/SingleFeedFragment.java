/*
 * Shows a single feed by the id passed under "key_feed_id", in the shared view-pager base.
 * requestFeeds fetches its detail through FeedApi with TAG, onDestroy cancels requests with that
 * tag, and pull refresh and load-more are disabled.
 */
package com.velreren.papaqi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.papaqi.http.api.FeedApi;
import com.velreren.papaqi.ui.adapter.MyPagerAdapter;

import org.velreren.net.RequestManager;

public class SingleFeedFragment extends BaseViewPagerFragment {
    public static final String TAG = SingleFeedFragment.class.getSimpleName();
    private String feedId;


    @Override
    public String getLogTag() {
        return TAG;
    }

    public static SingleFeedFragment newInstance() {
        return new SingleFeedFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // feedId stays null without arguments and is passed to getFeedDetail as it is.
            feedId = bundle.getString("key_feed_id");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter starts with a null list; the fetched detail reaches the base through
        // initFeedHttpCallback.
        adapter = new MyPagerAdapter(getActivity(), null,
                "vplay", TAG);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        viewPager.setPullRefreshEnable(false);
        viewPager.setPullLoadEnable(false);
        return rootView;
    }


    @Override
    public void requestFeeds(boolean isRefresh) {
        // isRefresh is ignored; every call refetches the same feed id.
        FeedApi.getFeedDetail(getActivity(), feedId, TAG, initFeedHttpCallback);
    }


    @Override
    public void requestMoreFeeds() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance().cancelByTag(TAG);
    }
}
