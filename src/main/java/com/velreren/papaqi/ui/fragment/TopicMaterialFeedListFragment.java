/*
 * Pager of topic or material feeds that opens at a given item. It takes its feed list, start
 * position, tag and page size from the fragment arguments. Pull-to-refresh is off and requestFeeds
 * only logs. requestMoreFeeds asks MaterialRequest for the next page, either tag feeds or material
 * feeds depending on the topic_or_material flag.
 */
package com.velreren.papaqi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.material.http.request.MaterialRequest;
import com.velreren.papaqi.ui.adapter.MyPagerAdapter;
import com.velreren.papaqi.utils.AppLogger;

/*
 * 话题或素材Feed列表Fragment
 */

public class TopicMaterialFeedListFragment extends BaseViewPagerFragment{
	private final static String simpleName = TopicMaterialFeedListFragment.class.getSimpleName();
	private static TopicMaterialFeedListFragment instance = null;

	private long tagId;
	private String tagName;

	private boolean topicOrMaterial = true;

	private int playIndex = 0;
	private int pageSize = -1;
	private int pageCount = 1;
	private int loadedPageIndex = -1;

	public TopicMaterialFeedListFragment() {
	}

	@Override
	public String getLogTag() {
		return simpleName;
	}

	public static TopicMaterialFeedListFragment stopAllVideos() {
		return new TopicMaterialFeedListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshIfVisible();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(currentIndex==-1){
			refreshIfVisible();
		}
		// A currentIndex of -1 means no start position was read, so the arguments are read again
		// before the pager moves to currentIndex.
		setCurrentPage(currentIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built from the feedList read in onCreate, which runs first; viewPager is used only after
		// super.onCreateView returns.
		adapter = new MyPagerAdapter(getActivity(),feedList,"vplay", simpleName);
		View root = super.onCreateView(inflater, container, savedInstanceState);
		viewPager.setPullRefreshEnable(false);
		return root;
	}

	private void refreshIfVisible(){
		Bundle bundle = getArguments();
		if (bundle != null) {
			feedList = bundle.getParcelableArrayList("key_feed_entities");
			playIndex = bundle.getInt("key_play_index", -1);
			currentIndex = playIndex;
			tagId = bundle.getLong("key_tag_id");
			tagName = bundle.getString("key_tag_name");
			pageSize = bundle.getInt("key_page_size", 15);
			// Rounds the list size up to whole pages. For example, 31 entries with the default
			// page size of 15 give 31/15 = 2, plus 1 for the remainder, so 3.
			pageCount = feedList.size()/ pageSize;
			if (feedList.size()% pageSize !=0){
				pageCount++;
			}
			topicOrMaterial = bundle.getBoolean("topic_or_material",true);
		}
	}

	@Override
	public void requestFeeds(boolean pullToRefresh) {
		//请求首页
		AppLogger.logDebug(simpleName, "本页面不支持下拉刷新");
	}

	@Override
	public void requestMoreFeeds() {
		//请求下一页
		if (feedList!=null && feedList.size()>0) {
			String currUserId = LoginManager.getCurrentUserId();
			// Incremented before the request, so with pageCount 3 the request asks for page 4.
			pageCount++;
			if(topicOrMaterial){
				MaterialRequest.requestTagFeeds(getActivity(), tagId, pageCount, pageSize, currUserId,
						loadMoreFeedHttpCallback);
			}else{
				MaterialRequest.requestMaterialFeeds(getActivity(),simpleName, tagId, pageCount, pageSize, currUserId,
						loadMoreFeedHttpCallback);
			}

		}
	}
}
