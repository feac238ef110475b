/*
 * Pager over the feeds a user published that opens at the index given in the fragment arguments.
 * Pull-to-refresh is off. requestMoreFeeds calls FeedApi.getUserFeeds with the feed id of the last
 * loaded entry and the user id. Each request is tagged with TAG, so onDestroy cancels any still
 * pending.
 */
package com.velreren.papaqi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.papaqi.http.api.FeedApi;
import com.velreren.papaqi.ui.adapter.MyPagerAdapter;
import com.velreren.papaqi.utils.AppLogger;

import org.velreren.net.RequestManager;

/**
 * 用户发布的Feed列表Fragment
 */
public class UserPublishedFeedListFragment extends BaseViewPagerFragment {
	public static final String TAG = UserPublishedFeedListFragment.class.getSimpleName();
	private static UserPublishedFeedListFragment instance = null;
	private int playIndex = 0;
	private String userId;

	public UserPublishedFeedListFragment() {
	}

	@Override
	public String getLogTag() {
		return TAG;
	}

	public static UserPublishedFeedListFragment stopAllVideos() {
		return new UserPublishedFeedListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshIfVisible();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RequestManager.getInstance().cancelRequestByTag(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A currentIndex of -1 means the arguments gave no start position, so they are read again
		// before moving the pager.
		if(currentIndex==-1){
			refreshIfVisible();
		}
		setCurrentPage(currentIndex);
	}

	private void refreshIfVisible() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			feedList = bundle.getParcelableArrayList("key_feed_entities");
			playIndex = bundle.getInt("key_play_index", -1);
			currentIndex = playIndex;
			userId = bundle.getString("key_user_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the feedList that refreshIfVisible set in onCreate, which runs before onCreateView.
		adapter = new MyPagerAdapter(getActivity(),feedList,"vplay", TAG);
		View root = super.onCreateView(inflater, container, savedInstanceState);
		viewPager.setPullRefreshEnable(false);
		return root;
	}

	@Override
	public void requestFeeds(boolean pullToRefresh) {
		//请求首页
		AppLogger.logDebug(TAG, "本页面不支持下拉刷新");
	}

	@Override
	public void requestMoreFeeds() {
		//请求下一页
		if (feedList!=null && feedList.size()>0) {
			FeedApi.getUserFeeds(getContext(),feedList.get(feedList.size() - 1).getFeedId(),1,9,false,userId, TAG, loadMoreFeedHttpCallback);
		}
	}
}
