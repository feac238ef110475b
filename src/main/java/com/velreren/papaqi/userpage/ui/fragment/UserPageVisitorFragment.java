/*
 * Concrete visitor page created through newInstance with a uid and source. Once its activity
 * exists it marks itself visible and calls fetchIfReady. When its view is created it subscribes to
 * "ppq_feed_change" events and passes each FeedDetailEntity to updateFromFeed. refreshData fetches
 * the user info and refreshFeedLists refreshes every feed tab, and both do nothing for an empty
 * uid.
 */
package com.velreren.papaqi.userpage.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.utils.AppLogger;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;

public class UserPageVisitorFragment extends UserPageVisitorBaseFragment {

    /**
     * Hides the base class's TAG for logging in this class only. Request tagging and cancelAll in
     * the base class still use the base TAG.
     */
    public static final String TAG = UserPageVisitorFragment.class.getSimpleName();

    /**
     * Both values go into the fragment arguments under "key_uid" and "key_from_source"; null
     * values are stored as they are.
     */
    public static UserPageVisitorFragment newInstance(String uid, String fromSource) {
        Bundle args = new Bundle();
        args.putString("key_uid", uid);
        args.putString("key_from_source", fromSource);
        UserPageVisitorFragment fragment = new UserPageVisitorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before fetchIfReady, so that call already sees the page as visible.
        userVisible = true;
        AppLogger.logDebug(TAG, "onActivityCreated");
        fetchIfReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        AppLogger.logInfo(TAG, "onCreateView");
        // Registered after super.onCreateView, so the views built there exist before any feed
        // change event arrives.
        registerFeedListener();
        return rootView;
    }

    private void registerFeedListener() {
        DataEventBus.register(new String[]{"ppq_feed_change"},
                getActivity().toString(), this, new DataReactListener<DataReactEvent>() {
                    @Override
                    public void onChanged(@Nullable DataReactEvent event) {
                        if (event != null) {
                            AppLogger.logDebug(TAG, " receive data type ", event.getType());
                            switch (event.getType()) {
                                case "ppq_feed_change":
                                    updateFromFeed((FeedDetailEntity) event.getData());
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    protected void resolveUid() {

    }

    @Override
    protected void refreshData() {
        AppLogger.logDebug(TAG, "refreshData");
        // An empty or null uid skips the fetch entirely.
        if (!TextUtils.isEmpty(uid)) {
            fetchUserInfo();
        }
    }

    public void refreshFeedLists() {
        AppLogger.logDebug(TAG, "refreshData");
        if (!TextUtils.isEmpty(uid)) {
            // Every feed list fragment held by pageAdapter is refreshed, one after another.
            for (FeedListBaseFragment fragment : pageAdapter.getFragments()) {
                fragment.refreshData();
            }
        }
    }
}
