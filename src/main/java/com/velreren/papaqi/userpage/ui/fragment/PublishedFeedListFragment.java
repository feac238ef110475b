/*
 * Shows one user's published feeds as a paged list, loading pages from FeedApi by a cursor and
 * feeding them into a FeedListAdapter. requestRefresh and requestMore both run updateEmptyState
 * first and then send the same request. A refresh clears and rebuilds the list, while load-more
 * only appends. For home-navigation sources the list also reflects local publishing tasks from
 * TaskFeedManager and UserInfoHolder, which decide whether an empty or failed server result still
 * counts as content. Bus events from publish, delete and like flows trigger header reloads or full
 * refreshes, and requests still pending are cancelled by tag on destroy.
 */
package com.velreren.papaqi.userpage.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velreren.papaqi.R;
import com.velreren.papaqi.feedpublish.TaskFeedManager;
import com.velreren.papaqi.http.api.FeedApi;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.userpage.UserInfoHolder;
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

public class PublishedFeedListFragment extends FeedListBaseFragment {

    public static final String TAG = PublishedFeedListFragment.class.getSimpleName();

    /**
     * Stores uid and source in the argument Bundle, which Android keeps across fragment
     * recreation, so callers should build the fragment through this factory rather than the
     * constructor.
     */
    public static PublishedFeedListFragment newInstance(String uid, String fromSource) {
        Bundle b =  new Bundle();
        b.putString("key_uid",uid);
        b.putString("key_from_source",fromSource);
        PublishedFeedListFragment f = new PublishedFeedListFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    protected void createAdapter() {
        // The adapter receives the isUserVisible value as it stands when the adapter is created.
        adapter = new FeedListAdapter(
                getActivity(),
                3,
                fromSource,
                0,
                uid,
                isUserVisible
        );
    }

    @Override
    protected void reportVisibility() {
    }

    @Override
    protected void requestRefresh() {
        updateEmptyState();
        // An empty uid sends no request, so the list keeps whatever state updateEmptyState set,
        // which is none for a non-home source.
        if(!TextUtils.isEmpty(uid)) {
                    // The request is tagged with TAG so that onDestroy can cancel it by the same
                    // tag.
                    FeedApi.getUserFeeds(getContext(), lastFeedId, 1, pageSize, isFirstPage, uid, TAG, new ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>>() {
                        @Override
                        public void onResponse(ResponseEntity<ResponseListEntity<FeedDetailEntity>> response) {
                            // Callbacks can arrive after the fragment is detached, and isAdded
                            // keeps them from touching the adapter and views then.
                            if (isAdded()) {
                                handleRefreshResponse(response);
                                // Tells listeners keyed by uid whether this refresh produced
                                // feeds: data is true only for a successful response with a
                                // non-empty list, and false for a failure, null data or an empty
                                // page.
                                DataReactEvent event = new DataReactEvent("user_page_pub_feed_data");
                                event.setId(uid);
                                if (response != null && response.isSuccess() && response.getData() != null
                                        && response.getData().getDataList() != null && response.getData().getDataList().size() > 0) {
                                    event.setData(true);
                                } else {
                                    event.setData(false);
                                }
                                DataEventBus.post(event);
                            }
                        }

                        @Override
                        public void onErrorResponse(NetworkFailure networkFailure) {
                            if (isAdded()) {
                                // On a network error the header and local publishing tasks are
                                // still reloaded, so locally pending posts stay listed even though
                                // the server page failed.
                                adapter.updateHeaderText();
                                adapter.loadPublishingTasks();
                                handleLoadError();
                            }
                        }
                    });
        }
    }

    private void updateEmptyState() {
        // Only home-navigation sources (isNotHomeNaviSource false) show local publishing state, so
        // other sources skip this whole block.
        if (!UserPageModeHelper.isNotHomeNaviSource(fromSource)) {
            if (adapter != null) {
                adapter.updateHeaderText();
            }
            // With no uid no request will run, so isFetching is cleared here. Pending feeds keep
            // the list in the normal state with a footer text, and otherwise the no-feed view is
            // shown.
            if (TextUtils.isEmpty(uid)) {
                isFetching = false;
                if (UserInfoHolder.hasPendingFeeds() && adapter != null) {
                    updateNoDataView(ContentState.NORMAL);
                    adapter.setFooterState(false,R.string.ppq_user_page_null);
                } else{
                    updateNoDataView(ContentState.NO_FEED);
                }

            }
        }
    }

    @Override
    protected void requestMore() {
        updateEmptyState();
        if(!TextUtils.isEmpty(uid)) {
                    // Same query as requestRefresh, and lastFeedId and pageSize already carry the
                    // values set by the previous successful page.
                    FeedApi.getUserFeeds(getContext(), lastFeedId, 1, pageSize, isFirstPage, uid, TAG, new ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>>() {
                        @Override
                        public void onResponse(ResponseEntity<ResponseListEntity<FeedDetailEntity>> response) {
                            if (isAdded()) {
                                handleLoadMoreResponse(response);
                            }
                        }

                        @Override
                        public void onErrorResponse(NetworkFailure networkFailure) {
                            if (isAdded()) {
                                handleLoadError();
                            }
                        }
                    });
        }
    }

    private void handleRefreshResponse(ResponseEntity<ResponseListEntity<FeedDetailEntity>> response) {
        // isFetching is cleared before any branch, so an empty or failed response still allows the
        // next fetch.
        isFetching = false;
        if (response != null && response.isSuccess() && response.getData() != null && response.getData().getDataList() != null) {
            List<FeedDetailEntity> list = response.getData().getDataList();
            // A refresh replaces the list, so existing feeds are dropped before either branch
            // repopulates it.
            adapter.clearAll();
            if (list.size() <= 0) {
                // An empty server page shows the no-feed view only when there is no local
                // publishing content. Otherwise the header and local tasks are reloaded and the
                // list stays normal.
                if(!hasLocalContent()) {
                    updateNoDataView(ContentState.NO_FEED);
                }else{
                    adapter.updateHeaderText();
                    adapter.loadPublishingTasks();
                    updateNoDataView(ContentState.NORMAL);
                }
                adapter.setFooterVisible(false);
            } else {
                adapter.updateHeaderText();
                if (!UserPageModeHelper.isNotHomeNaviSource(fromSource)) {
                    // Each returned feed id is added to TaskFeedManager before the adapter reloads
                    // its publishing tasks, and a tab-count refresh event for this uid is posted
                    // afterwards.
                    for (FeedDetailEntity entity : list) {
                        TaskFeedManager.addTask(entity.getFeedId());
                    }
                    adapter.loadPublishingTasks();
                    DataReactEvent event = new DataReactEvent("user_page_pub_tab_num_refresh");
                    event.setId(uid);
                    DataEventBus.post(event);
                }
                hasLoaded = true;
                // After the first successful page, requests switch to non-first mode with 9 items
                // per page. The last feed's ids value becomes the cursor for the next request.
                isFirstPage = false;
                pageSize = 9;
                lastFeedId = list.get(list.size() - 1).getIds();
                adapter.setHasMore(response.getData().isRemaining());
                adapter.appendFeeds(list);
                updateNoDataView(ContentState.NORMAL);
                adapter.setFooterVisible(response.getData().isRemaining());
                // The inserted range starts at getFeedCount() + 1 - list.size(). For example, 9
                // new feeds that bring the count to 18 notify positions 10 through 18.
                adapter.notifyItemRangeInserted(adapter.getFeedCount() + 1 - list.size(), list.size());
            }
        } else {
            // The no-network view appears only when nothing is on screen, meaning no local
            // publishing content and no page ever loaded. Otherwise the list stays and the footer
            // reports the failure.
            if(!hasLocalContent() && !hasLoaded) {
                updateNoDataView(ContentState.NO_NETWORK);
                adapter.setFooterVisible(true);
            }else{
                updateNoDataView(ContentState.NORMAL);
                adapter.setFooterText(R.string.ppq_user_page_load_fail);
            }
        }
    }

    private void handleLoadMoreResponse(ResponseEntity<ResponseListEntity<FeedDetailEntity>> response) {
        isFetching = false;
        if (response != null && response.isSuccess() && response.getData() != null && response.getData().getDataList() != null) {
            List<FeedDetailEntity> list = response.getData().getDataList();
            // An empty follow-up page ends paging by hiding the footer, without changing the
            // cursor or hasLoaded.
            if (list.size() <= 0) {
                adapter.setFooterVisible(false);
            } else {
                hasLoaded = true;
                isFirstPage = false;
                pageSize = 9;
                lastFeedId = list.get(list.size() - 1).getIds();
                adapter.setHasMore(response.getData().isRemaining());
                adapter.appendFeeds(list);
                updateNoDataView(ContentState.NORMAL);
                adapter.setFooterVisible(response.getData().isRemaining());
                adapter.notifyItemRangeInserted(adapter.getFeedCount() + 1 - list.size(), list.size());
            }
        } else {
            // A failed follow-up page keeps the loaded items and only changes the footer text.
            adapter.setFooterText(R.string.ppq_user_page_load_fail);
        }
    }

    private void handleLoadError() {
        isFetching = false;
        // The failure event is posted on every load error, from refresh or load-more, before the
        // view is updated.
        DataEventBus.post(new DataReactEvent("user_page_get_data_failed"));
        // Both branches set the failure footer, and they differ only in whether the no-network
        // view replaces the list.
        if(!hasLocalContent() && !hasLoaded ) {
            updateNoDataView(ContentState.NO_NETWORK);
            adapter.setFooterText(R.string.ppq_user_page_load_fail);
        }else{
            updateNoDataView(ContentState.NORMAL);
            adapter.setFooterText(R.string.ppq_user_page_load_fail);
        }
    }

    private boolean hasLocalContent(){
        // Local content counts only for home-navigation sources. There it is true if
        // UserInfoHolder reports pending feeds or TaskFeedManager holds at least one task feed.
        return !UserPageModeHelper.isNotHomeNaviSource(fromSource)  && (UserInfoHolder.hasPendingFeeds() || TaskFeedManager.getTaskFeeds().size()>0);
    }


    @Override
    protected void initEmptyState() {
        // A null adapter, or one without publishing items, gives the no-feed view.
        if (adapter != null && adapter.getHasPublishing()) {
            updateNoDataView(ContentState.NORMAL);
        } else {
            updateNoDataView(ContentState.NO_FEED);
        }

    }

    @Override
    protected void registerEvents() {
        DataEventBus.observe(new String[]{
                        "delete_feed_in_list",
                        "like_or_not",
                        "video_feed_publish_failed",
                        "video_feed_publish_retry",
                        "video_feed_publish_add_new_task",
                        "video_pub_suc",
                        "video_feed_publish_all_success"
                }, this,
                new DataReactListener<DataReactEvent>() {
                    @Override
                    public void onChanged(@Nullable DataReactEvent dataReactEvent) {
                        if (dataReactEvent != null) {
                            AppLogger.logDebug(TAG, " receive data type ", dataReactEvent.getType());
                            int type = 0;
                            // Event names are first mapped to small codes. Unknown names map to
                            // -1, which the second switch ignores.
                            switch (dataReactEvent.getType()) {
                                case "video_feed_publish_failed":
                                    type = 1;
                                    break;
                                case "video_pub_suc":
                                    type = 2;
                                    break;
                                case "video_feed_publish_all_success":
                                    type = 3;
                                    break;
                                case "video_feed_publish_retry":
                                    type = 4;
                                    break;
                                case "video_feed_publish_add_new_task":
                                    type = 0;
                                    break;
                                case "delete_feed_in_list":
                                    type = 5;
                                    break;
                                case "like_or_not":
                                    type = 6;
                                    break;
                                default:
                                    type = -1;
                                    break;
                            }
                            // Publish-related codes 0 to 4 only reload the header and local
                            // publishing tasks, while delete and like (codes 5 and 6) call
                            // refreshData for a full reload.
                            switch (type) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    refreshList();
                                    break;
                                case 5:
                                case 6:
                                    refreshData();
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.logInfo(TAG,"onPause");
        // On the logged-in user's own page, the no-data view's state is reset on pause.
        if(UserPageModeHelper.isCurrentLoginUser(uid,fromSource) && noDataView!=null){
            noDataView.reset();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        AppLogger.logDebug(TAG,"setUserVisibleHint = "+isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // The no-feed view reacts only on the logged-in user's own page while the state is
        // NO_FEED. Becoming visible plays its animation, and becoming hidden resets it.
        if(state == ContentState.NO_FEED && UserPageModeHelper.isCurrentLoginUser(uid,fromSource) && noDataView !=null) {
            if (isVisibleToUser) {
                noDataView.showWithAnimation();
            } else {
                noDataView.reset();
            }
        }
    }

    private void refreshList(){
        // Events that arrive while the adapter is still null are ignored.
        if(adapter != null) {
            adapter.updateHeaderText();
            adapter.loadPublishingTasks();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any in-flight feed requests from this class, since they all share the TAG tag.
        RequestManager.getInstance().cancelByTag(TAG);
    }
}
