/*
 * Pages through feed entries for one tag, starting from a list, a start index and a tag name
 * passed in the arguments. The list, current position, adapter, refresh view and load callback are
 * inherited, and this class fills them in. onCreate reads the arguments, onCreateView builds the
 * adapter over that list and turns pull-to-refresh off, and onResume selects the current position.
 * Scrolling to the end asks TagFeedApi for entries after the last one, and the inherited callback
 * receives them.
 */
package com.velreren.papaqi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.papaqi.material.http.request.TagFeedApi;
import com.velreren.papaqi.ui.adapter.MyPagerAdapter;
import com.velreren.papaqi.utils.LogUtil;

public class MaterialTagFeedListFragment extends BaseViewPagerFragment {

    private static MaterialTagFeedListFragment instance = null;
    private int playIndex = 0; //播放索引
    private static final String TAG = MaterialTagFeedListFragment.class.getSimpleName();

    private String tagName;

    public MaterialTagFeedListFragment() {
    }

    @Override
    public String getLogTag()  {
        return TAG;
    }

    public static MaterialTagFeedListFragment newInstance() {
        return new MaterialTagFeedListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A position of -1 means no start index was taken, either because key_play_index was
        // absent or because no arguments were read, so the arguments are read again before
        // selecting.
        if(currentPosition == -1){
            loadArguments();
        }
        selectPosition(currentPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is built over the list read in onCreate before super.onCreateView runs.
        pagerAdapter =  new MyPagerAdapter(getActivity(), feedEntities, "vplay",
                3, TAG);
        View initView = super.onCreateView(inflater, container, savedInstanceState);
        pullRefreshView.setPullRefreshEnable(false);
        return initView;
    }

    private void loadArguments() {
        Bundle b = getArguments();
        if(b != null){
            feedEntities = b.getParcelableArrayList("key_feed_entities");
            // When the key is missing, -1 is used, which onResume treats as "reload arguments".
            playIndex = b.getInt("key_play_index", -1);
            currentPosition = playIndex;
            tagName = b.getString("key_tag_name");
        }
    }

    @Override
    public void onPullRefresh(boolean b) {
        LogUtil.log(TAG, "本页面不支持下拉刷新");
    }

    @Override
    public void onLoadMore() {
        // A null or empty list sends no request. Otherwise it asks for 9 entries after the last
        // entry's feed id. For example, with 12 entries loaded, the id of entry 11 is the cursor.
        if(feedEntities != null && feedEntities.size() > 0)
            TagFeedApi.requestTagFeeds(getActivity(), tagName, 9,
                    feedEntities.get(feedEntities.size()-1).getFeedId(), 1, loadCallback);
    }

}
