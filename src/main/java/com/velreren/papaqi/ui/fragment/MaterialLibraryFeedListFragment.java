/*
 * A paged feed of videos for one material, opened with a ready list and a start position taken
 * from the fragment arguments. It reads the feed list, play index, material id, page number and
 * page size from those arguments, then relies on BaseViewPagerFragment for display.
 * Pull-to-refresh is disabled and requestFeeds only logs. Scrolling past the end calls
 * requestMoreFeeds, which loads the next page of the same material.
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

public class MaterialLibraryFeedListFragment extends BaseViewPagerFragment {

    public static final String TAG = MaterialLibraryFeedListFragment.class.getSimpleName();
    private static MaterialLibraryFeedListFragment instance = null;

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Returns a new instance; callers must attach the arguments read by refreshIfVisible.
     */
    public static MaterialLibraryFeedListFragment stopAllVideos() {
        return new MaterialLibraryFeedListFragment();
    }

    private int currentPage;
    private int playIndex = 0;
    private long materialId = 0;
    /**
     * The default of 15 stays only when there is no arguments Bundle; if a Bundle lacks the key,
     * getInt returns 0.
     */
    private int pageSize = 15;  // 获取视频条数，默认15条

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView builds the adapter from feedList.
        refreshIfVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A currentIndex of -1 means no valid start position, so the arguments are read again
        // before the page is selected.
        if(currentIndex==-1) {
            refreshIfVisible();
        }
        setCurrentPage(currentIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// feedList here is the list taken from the arguments, so the pager starts with the feeds
		// the caller passed in.
		adapter = new MyPagerAdapter(getActivity(),feedList, "vplay", TAG);

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set after the superclass call, because viewPager is only available once the base view
        // exists.
        viewPager.setPullRefreshEnable(false);
        return view;
    }

    private void refreshIfVisible() {
        Bundle data = getArguments();
        if(data != null) {
            // This replaces feedList with the caller's list, which is null if the key is missing.
            feedList = data.getParcelableArrayList("key_feed_entities");
            // A missing play index gives -1, which onResume treats as "read the arguments again".
            playIndex = data.getInt("key_play_index", -1);
			currentIndex = playIndex;
            materialId = data.getLong("key_material_id");
            currentPage = data.getInt("key_current_page");
            pageSize = data.getInt("key_page_size");
        }
    }

    @Override
    public void requestFeeds(boolean isFirstLoad) {
        // Logs that this page does not support pull-to-refresh; no request is made.
        AppLogger.logDebug(TAG, "本页面不支持下拉刷新");
    }

    @Override
    public void requestMoreFeeds() {
        // The page number is advanced first, so each call asks for the page after the last one
        // requested.
        currentPage++;
        if (feedList != null && feedList.size() > 0) {
            MaterialRequest.requestMaterialFeeds(
                    getActivity(),
                    TAG,
                    materialId,
                    currentPage,
                    pageSize,
                    LoginManager.getUserId(),
                    loadMoreFeedHttpCallback);
        }
    }
}
