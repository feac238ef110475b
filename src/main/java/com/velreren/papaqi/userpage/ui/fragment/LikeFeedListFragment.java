/*
 * Fills the user page's grid of liked feeds from the server through the base class's paging hooks.
 * requestRefresh and requestMore call FeedApi.getUserFeedsPage with the shared cursor fields. Both
 * send their responses to handleResponse, which clears isFetching, moves the cursor and shows
 * either the list or an empty page; errors go to onLoadFailed. A refresh also posts an event
 * saying whether this user has any liked feeds, and feed-deletion or like-change events trigger a
 * full refresh.
 */
package com.velreren.papaqi.userpage.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velreren.papaqi.R;
import com.velreren.papaqi.http.api.FeedApi;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.userpage.ui.UserPageModeHelper;
import com.velreren.papaqi.userpage.ui.adapter.FeedListAdapter;
import com.velreren.papaqi.utils.AppLogger;

import java.util.List;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;
import org.velreren.net.RequestManager;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

/***
 * 个人中心的喜欢页面
 */
public class LikeFeedListFragment extends FeedListBaseFragment {
    public static final String TAG = LikeFeedListFragment.class.getSimpleName();

    /**
     * Stores the keys that FeedListBaseFragment.onCreate reads back.
     */
    public static LikeFeedListFragment newInstance(String uid, String fromSource) {
        Bundle bundle = new Bundle();
        bundle.putString("key_uid", uid);
        bundle.putString("key_from_source", fromSource);
        LikeFeedListFragment fragment = new LikeFeedListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void createAdapter() {
        // Passes isUserVisible as it stands when the view is created; later changes reach the
        // adapter through updateAutoPlay.
        adapter = new FeedListAdapter(getActivity(), 3, fromSource, 1, uid, isUserVisible);
    }

    @Override
    protected void requestRefresh() {
        if (TextUtils.isEmpty(uid)) {//未登录的状态
            // refreshData has already set isFetching, so it is cleared here; otherwise no later
            // refresh would run.
            isFetching = false;
            if (adapter != null) {
                adapter.clearAll();
                updateNoDataView(ContentState.UNLOGIN);
            }
        } else {
            FeedApi.getUserFeedsPage(getContext(), uid, pageSize, 1, lastFeedId, isFirstPage, TAG, new ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>>() {
                @Override
                public void onResponse(ResponseEntity<ResponseListEntity<FeedDetailEntity>> response) {
                    // Responses that arrive after the fragment is detached are ignored.
                    if (isAdded()) {
                        handleResponse(response, false);
                        DataReactEvent dataReactEvent = new DataReactEvent<>("user_page_like_feed_data");
                        dataReactEvent.setId(uid);
                        // The event is keyed by uid; listeners get true only when this refresh
                        // returned at least one feed.
                        if (response != null && response.isSuccess() && response.getData() != null && response.getData().getDataList() != null &&
                                response.getData().getDataList().size() > 0) {
                            dataReactEvent.setData(true);
                        } else {
                            dataReactEvent.setData(false);
                        }
                        DataEventBus.post(dataReactEvent);
                    }

                }

                @Override
                public void onErrorResponse(NetworkFailure error) {
                    if (isAdded()) {
                        onLoadFailed();
                    }
                }
            });
        }

    }

    @Override
    protected void requestMore() {
        FeedApi.getUserFeedsPage(getContext(), uid, pageSize, 1, lastFeedId, isFirstPage, TAG, new ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>>() {
            @Override
            public void onResponse(ResponseEntity<ResponseListEntity<FeedDetailEntity>> response) {
                if (isAdded()) {
                    handleResponse(response, true);
                }
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                if (isAdded()) {
                    onLoadFailed();
                }
            }
        });
    }

    private void handleResponse(ResponseEntity<ResponseListEntity<FeedDetailEntity>> response, boolean isLoadMore) {
        isFetching = false;
        // A null response, a failed result or a missing list all count as a network failure.
        if (response != null && response.isSuccess() && response.getData() != null && response.getData().getDataList() != null) {
            List<FeedDetailEntity> feeds = response.getData().getDataList();
            if (feeds.size() <= 0) {//数据为空
                // An empty page keeps any feeds already shown; the empty page appears only if
                // nothing has loaded yet for this uid.
                if (!hasLoaded) {
                    updateNoDataView(ContentState.NO_LIKE);
                }
                adapter.setFooterVisible(false);
            } else {
                // A refresh replaces the old feeds, while a load-more appends to them.
                if (!isLoadMore) {
                    adapter.clearAll();
                }
                hasLoaded = true;
                isFirstPage = false;
                // After the first page of 21, later pages ask for 9.
                pageSize = 9;
                // The last feed's id becomes the cursor for the next requestMore.
                lastFeedId = feeds.get(feeds.size() - 1).getIds();
                adapter.setHasMore(response.getData().isRemaining());
                adapter.appendFeeds(feeds);
                updateNoDataView(ContentState.NORMAL);
                adapter.setFooterVisible(response.getData().isRemaining());
                // The start index skips the header at position 0. With 21 feeds shown and 9
                // appended, getFeedCount is 30, so the range starts at 30 + 1 - 9 = 22 and covers
                // positions 22 to 30.
                adapter.notifyItemRangeInserted(adapter.getFeedCount() + 1 - feeds.size(), feeds.size());//插入末尾
            }

        } else {
            // Once data is on screen, a failed request leaves it as it is.
            if (!hasLoaded) {
                updateNoDataView(ContentState.NO_NETWORK);
                adapter.setFooterVisible(true);
            }
        }
    }


    private void onLoadFailed() {
        isFetching = false;
        // Posted without an id, unlike the success event.
        DataReactEvent dataReactEvent = new DataReactEvent("user_page_get_data_failed");
        DataEventBus.post(dataReactEvent);
        if (!hasLoaded) {
            updateNoDataView(ContentState.NO_NETWORK);
            adapter.setFooterText(R.string.ppq_user_page_load_fail);
        }
    }

    @Override
    protected void reportVisibility() {
        // The user role is "0" when the page belongs to the logged-in user, and "1" otherwise.
        new PingbackV5Sender().setCategory("act").setType("22").setPage("liked_list")
                .setUserRole(UserPageModeHelper.isCurrentLoginUser(uid, fromSource) ? "0" : "1").send();
    }

    @Override
    protected void registerEvents() {
        DataEventBus.observe(new String[]{"delete_feed_in_list", "like_or_not"}, this,
                new DataReactListener<DataReactEvent>() {

                    @Override
                    public void onChanged(@Nullable DataReactEvent dataReactEvent) {
                        if (dataReactEvent != null) {
                            AppLogger.logDebug(TAG, " receive data type ", dataReactEvent.getType());
                            String type = dataReactEvent.getType();
                            // Both event types are handled the same way: a full refresh from the
                            // first page, skipped if a fetch is already running.
                            switch (type) {
                                case "delete_feed_in_list":
                                case "like_or_not":
                                    refreshData();
                                    break;
                            }
                        }
                    }
                });

    }

    @Override
    protected void initEmptyState() {
        // The liked list starts on the no-like page until a response arrives.
        updateNoDataView(ContentState.NO_LIKE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests are tagged with TAG so that pending ones are cancelled here instead of
        // calling back into a destroyed fragment.
        RequestManager.getInstance().cancelRequestByTag(TAG);
    }
}
