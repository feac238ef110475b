/*
 * Shows a vertically paged feed of videos, fetches its first page and further pages through
 * requests that subclasses supply, and keeps playback of the current page in step with lifecycle,
 * user visibility, screen state and network changes. Results come back in initFeedHttpCallback,
 * which replaces feedList, or in loadMoreFeedHttpCallback, which appends to it; either way the
 * list goes to the adapter, and onPageSelected then stops the page being left, starts the new one,
 * reports statistics and prefetches. The loading flag is shared by both paths: fetchFeeds and
 * loadMoreFeeds set it, and only the callbacks clear it. Event-bus observers registered in the
 * constructor keep follow, like, comment, delete, playback and download state in sync with the
 * rest of the app.
 */
package com.velreren.papaqi.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.feedpublish.TaskFeedManager;
import com.velreren.papaqi.playerpool.PlayerManager;
import com.velreren.papaqi.http.api.FeedApi;
import com.velreren.papaqi.http.entity.CommentEntity;
import com.velreren.papaqi.http.entity.DeleteFeedResponseEntity;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.share.FeedDownloadManager;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.adapter.MyPagerAdapter;
import com.velreren.papaqi.ui.adapter.VideoPlayerHolder;
import com.velreren.papaqi.ui.view.PtrSimpleViewPager;
import com.velreren.papaqi.ui.view.VerticalViewPager;
import com.velreren.papaqi.ui.view.VideoDownloadStatusView;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.CollectionUtils;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.NetworkStateMonitor;
import com.velreren.papaqi.utils.NetworkUtils;
import com.velreren.papaqi.utils.OrientationHelper;
import com.velreren.papaqi.utils.OrientationHelper.OrientationListener.Direction;
import com.velreren.papaqi.utils.ScreenStateRegistry;
import com.velreren.papaqi.utils.ScreenUtils;
import com.velreren.papaqi.utils.StatusBarUtils;
import com.velreren.papaqi.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.teldetix.datareact.LifecycleFragment;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

/**
 * The fragment is its own page-change listener, so page selection is handled in onPageSelected
 * whether it comes from a swipe or from setCurrentItem.
 */
public abstract class BaseViewPagerFragment extends LifecycleFragment implements ViewPager.OnPageChangeListener {
    private static final String TAG = BaseViewPagerFragment.class.getSimpleName();
    /**
     * Shared by every instance of this class. Entries are added only through addPingbackTag, which
     * caps the list at three distinct ids; nothing in this class removes them, so once three ids
     * are stored any further ids are ignored.
     */
    private static ArrayList<String> pingbackTags = new ArrayList<>(3);
    protected MyPagerAdapter adapter;
    /**
     * Null until the first non-empty refresh. A refresh replaces it with the response list and
     * load-more appends to it in place. The same object is handed to adapter.setData, so clearing
     * it in place also empties what the adapter shows.
     */
    protected List<FeedDetailEntity> feedList;
    protected PtrSimpleViewPager viewPager;
    private RelativeLayout mRlNoNetworkOrNoData;
    private TextView mTvNoNetworkOrNoData;
    private RelativeLayout mRlNoClickMask;
    private RelativeLayout mRlTryRefresh;
    private TextView testView;
    private VideoDownloadStatusView downloadStatusView;
    @LayoutRes
    protected int layoutRes = R.layout.fragment_base_view_pager;
    /**
     * Copied from isRemaining of the last response that carried data. It gates pull-to-load and
     * the automatic prefetch in onPageSelected.
     */
    protected boolean hasMore = true;
    protected org.velreren.net.callback.ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> loadMoreFeedHttpCallback;
    private PtrAbstractLayout.OnRefreshListener refreshListener;
    protected org.velreren.net.callback.ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> initFeedHttpCallback;
    /**
     * True from the moment fetchFeeds or loadMoreFeeds starts a request until one of the HTTP
     * callbacks runs. While it is true, both refresh and load-more refuse to start another
     * request.
     */
    boolean loading = false;
    /**
     * Value -1 means no page has been selected yet. onPageSelected shifts currentIndex into this
     * field before storing the new position, so this always names the page just left.
     */
    private int previousIndex = -1;
    protected int currentIndex = -1;
    public boolean pendingRefresh = false;
    private NetworkStateMonitor.NetworkStateListener networkListener;
    private ScreenStateRegistry.ScreenStateListener screenListener;
    /**
     * Maintained by screenListener. It starts true, and the screen-on handler reads the old value
     * before overwriting it.
     */
    private boolean screenOn = true;
    /**
     * The value from the previous setUserVisibleHint call, kept so that method can tell a
     * hidden-to-visible change from a visible-to-hidden one.
     */
    private boolean userVisible = false;
    private boolean pingbackEnabled = true;
    /**
     * Set by the home_page_page_stop_video event and cleared by home_page_page_start_video. While
     * true, onResume, the screen-on handler and the network handlers do not resume playback on
     * their own.
     */
    private boolean videoStopped = false;
    //评论区域
    private CommentPanelFragment commentPanel = null;
    /**
     * Static, so it is shared across instances. It records the feed whose CommentPanelFragment is
     * being reused. onPageSelected resets it to null, so the next show after a page change builds
     * a new panel.
     */
    private static FeedDetailEntity lastEntity = null;
    //屏幕方向监听
    private OrientationHelper.OrientationListener directionListener;
    private boolean resumeSuppressed = false;
    /**
     * Defaults to UP. The orientation listener sets it to the sensed direction, and the
     * full-screen lock event forces LEFT or UP. Holders read it through pageStateProvider.
     */
    private Direction scrollDirection = Direction.UP;
    /**
     * True between onPause and onResume. startCurrentVideo skips resuming the holder while it is
     * set, and pageStateProvider reports it through isPaused.
     */
    private boolean paused = false;
    /**
     * Handed to the adapter in onCreateView so holders can query scroll direction, pause state,
     * the feed tag and the shared pingback tag count.
     */
    private PageStateProvider pageStateProvider;

    /**
     * Event-bus observers are registered here, bound to this fragment as lifecycle owner, before
     * any view exists. The HTTP callbacks and the network and screen listeners are also created
     * here, so they already exist when onCreate registers them with their monitors.
     */
    public BaseViewPagerFragment() {
        registerDataListeners();
        registerCommentListeners();
        // Handles the first-page and pull-to-refresh responses. On success it replaces feedList
        // entirely rather than merging.
        initFeedHttpCallback = new org.velreren.net.callback.ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>>() {

            @Override
            public void onResponse(ResponseEntity<ResponseListEntity<FeedDetailEntity>> response) {
                AppLogger.logDebug(TAG, getLogTag(), " refreshFeeds onResponse");
                // Posted before the attach check, so the home cover is hidden even when the
                // response arrives after the fragment has detached.
                org.teldetix.datareact.DataEventBus.post(new org.teldetix.datareact.DataReactEvent("hide_home_cover"));
                // Cleared before the attach check. A response that arrives after detach therefore
                // still lets a later fetch start.
                loading = false;
                if (!isAdded()) {
                    AppLogger.logError(TAG, getLogTag(), " refreshFeeds onResponse _ fragment not attach");
                    return;
                }
                // A null response or null data skips the list update but still reaches
                // refreshComplete and setPullLoadEnable at the end.
                if (response != null && response.getData() != null) {
                    hasMore = response.getData().isRemaining();
                    mRlNoNetworkOrNoData.setVisibility(View.GONE);
                    List<FeedDetailEntity> newFeedDetailEntities = response.getData().getDataList();
                    // Non-empty result. For example, ten returned feeds lead to
                    // onFeedCountChanged(10), and feedList becomes those ten items, passed to the
                    // adapter with true.
                    if (!CollectionUtils.isEmpty(newFeedDetailEntities)) {
                        AppLogger.logDebug(TAG, getLogTag(), " init path: newFeedDetailEntites size ", newFeedDetailEntities.size());

                        showLoadResult(false);
                        onFeedCountChanged(newFeedDetailEntities.size());
                        feedList = newFeedDetailEntities;
                        adapter.setData(feedList, true);
                        adapter.notifyDataSetChanged();
                        // When visible, the selection is posted so it runs after the pager has
                        // laid out the new pages. The current item is clamped to the new list: a
                        // pager left at item 12 with a new list of 10 selects 9.
                        if (getUserVisibleHint()) {
                            viewPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (viewPager.getContentView().getCurrentItem() < feedList.size()) {
                                        onPageSelected(viewPager.getContentView().getCurrentItem());
                                    } else {
                                        onPageSelected(feedList.size() - 1);
                                    }

                                }
                            });
                        } else {
                            // While hidden, only the index is recorded. Playback starts later,
                            // through refreshIfVisible, once the fragment becomes visible.
                            currentIndex = 0;
                        }
                        hideNoClickMask();
                        // Sent only when this instance is the follow tab. The empty-result branch
                        // below sends the same event, differing only in the setUploadTime value.
                        if (FollowFeedListFragment.TAG.equals(getLogTag())) {
                            PingbackV5Sender.getInstance().setBusiness("act").setType("22").setRpage("indx_fllw").setUploadTime("0").report();
                        }
                    } else if (CollectionUtils.isEmpty(feedList)) {
                        showLoadResult(true);
                        if (getUserVisibleHint()) {
                            // Null tells observers that no feed is current.
                            notifyFeedChanged(null);
                        }
                        hideNoClickMask();
                        if (FollowFeedListFragment.TAG.equals(getLogTag())) {
                            PingbackV5Sender.getInstance().setBusiness("act").setType("22").setRpage("indx_fllw").setUploadTime("1").report();
                        }
                    }
                }

                // These run for every response that reaches this point, with or without data: they
                // end the pull-refresh UI and enable pull-to-load according to hasMore.
                org.teldetix.datareact.DataEventBus.post(new org.teldetix.datareact.DataReactEvent("home_page_page_pull_refresh_finished"));
                viewPager.refreshComplete();
                viewPager.setPullLoadEnable(hasMore);
            }

            @Override
            public void onErrorResponse(org.velreren.net.error.NetworkFailure error) {
                org.teldetix.datareact.DataEventBus.post(new org.teldetix.datareact.DataReactEvent("hide_home_cover"));
                AppLogger.logDebug(TAG, getLogTag(), " init path: refreshFeeds onErrorResponse");
                loading = false;
                if (!isAdded()) {
                    AppLogger.logError(TAG, getLogTag(), " refreshFeeds onResponse Error_fragment not attach");
                    return;
                }

                viewPager.refreshComplete();
                ToastUtils.showToastById(getActivity(), R.string.no_network_toast, Toast.LENGTH_SHORT);
                mRlNoNetworkOrNoData.setVisibility(View.VISIBLE);
                mTvNoNetworkOrNoData.setText(getString(R.string.no_network));
                viewPager.setVisibility(View.GONE);
                org.teldetix.datareact.DataEventBus.post(new org.teldetix.datareact.DataReactEvent("home_page_page_pull_refresh_finished"));
                hideNoClickMask();
            }
        };
        // Handles load-more responses by appending to the existing list. It passes false to
        // adapter.setData where the refresh path passes true.
        loadMoreFeedHttpCallback = new org.velreren.net.callback.ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>>() {
            @Override
            public void onResponse(ResponseEntity<ResponseListEntity<FeedDetailEntity>> response) {
                loading = false;
                if (!isAdded()) {
                    AppLogger.logError(TAG, getLogTag(), " loadMoreFeedHttpCallback onResponse _fragment not attach");
                    return;
                }
                if (response != null && response.getData() != null) {
                    hasMore = response.getData().isRemaining();
                    List<FeedDetailEntity> newFeedDetailEntities = response.getData().getDataList();

                    if (!CollectionUtils.isEmpty(newFeedDetailEntities)) {
                        // Appended in place, so the indices of pages already shown keep their
                        // positions and the current page does not move.
                        feedList.addAll(newFeedDetailEntities);
                        adapter.setData(feedList, false);
                        adapter.notifyDataSetChanged();
                    }
                    // Unlike the refresh callback, refreshComplete and setPullLoadEnable run here
                    // only when the response carries data.
                    viewPager.refreshComplete();
                viewPager.setPullLoadEnable(hasMore);
                }
            }

            @Override
            public void onErrorResponse(org.velreren.net.error.NetworkFailure error) {
                loading = false;
                if (!isAdded()) {
                    AppLogger.logError(TAG, getLogTag(), " loadMoreFeedHttpCallback onResponse Error_fragment not attach");
                    return;
                }
                // A failed load-more keeps every page already loaded; only a toast appears and the
                // pull-to-load UI ends.
                ToastUtils.showToastById(getActivity(), R.string.no_network_toast, Toast.LENGTH_SHORT);
                viewPager.refreshComplete();
            }
        };
        // This listener reaches the fragment only through a WeakReference, so the monitor that
        // holds it does not by itself keep the fragment reachable.
        networkListener = new FragmentNetworkListener(this);
        screenListener = new ScreenStateRegistry.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                AppLogger.logDebug(TAG, getLogTag(), " onScreenOn");
                // The check runs before screenOn is updated, so playback resumes only on a real
                // off-to-on change. It also requires the fragment to be resumed and visible and
                // not stopped through the event bus.
                if (!screenOn && isResumed() && getUserVisibleHint() && !videoStopped) {
                    startCurrentVideo();
                }
                screenOn = true;
            }

            @Override
            public void onScreenOff() {
                AppLogger.logDebug(TAG, getLogTag(), " onScreenOff");
                // Only the flag is recorded here; setUserVisibleHint, onResume and the network
                // listeners read it.
                screenOn = false;
            }
        };
        pageStateProvider = new PageStateProvider() {
            @Override
            public Direction getScrollDirection() {
                return scrollDirection;
            }

            @Override
            public boolean isPaused() {
                // Reports paused while the fragment is hidden as well as between onPause and
                // onResume.
                return !getUserVisibleHint() || paused;
            }

            @Override
            public String getFeedTag() {
                return BaseViewPagerFragment.this.getLogTag();
            }

            @Override
            public int getPingbackTagCount() {
                // The count comes from the static list, so it reflects tags added by every
                // instance.
                return pingbackTags.size();
            }
        };
    }

    /**
     * Affects only the report made in onPause; the other sendPingback calls ignore this flag.
     */
    public void setPingbackEnabled(boolean pingbackEnabled) {
        this.pingbackEnabled = pingbackEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, getLogTag(), " onCreateView");
        View rootView = inflater.inflate(layoutRes, container, false);
        testView = (TextView) rootView.findViewById(R.id.test_view);
        testView.setVisibility(View.GONE);
        viewPager = (PtrSimpleViewPager) rootView.findViewById(R.id.feedList_viewpager);
        // A plain black view serves as the pull-to-refresh header.
        View refreshView = new View(getActivity());
        refreshView.setBackgroundColor(getResources().getColor(R.color.black));
        viewPager.setRefreshView(refreshView);
        viewPager.setOnPageChangeListener(this);
        mRlNoNetworkOrNoData = (RelativeLayout) rootView.findViewById(R.id.rl_no_network_or_data);
        mTvNoNetworkOrNoData = (TextView) rootView.findViewById(R.id.tv_no_network_or_data);
        mRlNoClickMask = (RelativeLayout) rootView.findViewById(R.id.rl_no_click_mask);
        mRlTryRefresh = (RelativeLayout) rootView.findViewById(R.id.rl_try_refresh);
        mRlTryRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry area runs the same logic as becoming visible: it shows data already
                // held or starts a first fetch.
                refreshIfVisible();
            }
        });
        refreshListener = new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppLogger.logDebug(TAG, getLogTag(), " call refreshFeeds in onRefresh");
                org.teldetix.datareact.DataEventBus.post(new org.teldetix.datareact.DataReactEvent("home_page_page_pull_refreshing"));
                // Pull-down passes false as bytouch. The first load and the network listeners pass
                // true.
                fetchFeeds(false);
            }

            @Override
            public void onLoadMore() {
                // Pull-up goes through onLoadMore, which checks hasMore before loading.
                BaseViewPagerFragment.this.onLoadMore();
            }
        };
        viewPager.setOnRefreshListener(refreshListener);
        viewPager.setAdapter(adapter);
        adapter.setPageListener(pageStateProvider);
        downloadStatusView = (VideoDownloadStatusView) rootView.findViewById(R.id.download);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(getActivity());
        NetworkStateMonitor.addListener(networkListener);
        ScreenStateRegistry.registerListener(getActivity(), screenListener);
        directionListener = new PlaybackDirectionListener();
    }

    @Override
    public void onDestroy() {
        NetworkStateMonitor.removeListener(networkListener);
        ScreenStateRegistry.unregisterListener(getActivity(), screenListener);
        // Cancels requests tagged with TAG; the delete request in deleteFeed is sent with this
        // tag.
        org.velreren.net.RequestManager.getInstance().cancel(TAG);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before refreshIfVisible, so the playback start it posts is not blocked by the
        // pause flag.
        paused = false;
        boolean visible = getUserVisibleHint();
        AppLogger.logDebug(TAG, getLogTag(), " onResume, visible ", visible, ", isScreenOn ", screenOn);
        if (adapter != null && visible && screenOn && !videoStopped) {
            refreshIfVisible();
            // When the download manager restores a saved feed, the failed-download state is shown
            // once. Setting the application-wide flag keeps this from showing again on later
            // resumes.
            if (FeedDownloadManager.getInstance().restoreSavedFeed() && !PPQApplication.debugFlag) {
                updateDownloadProgress(-1);
                PPQApplication.debugFlag = true;
            }
        }

        // Orientation tracking runs only while visible; onPause and the hide path of
        // setUserVisibleHint stop it.
        if (visible) {
            OrientationHelper.getInstance().start(directionListener);
            OrientationHelper.getInstance().unlock();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set first so that any later startCurrentVideo call is ignored until onResume.
        paused = true;
        boolean visible = getUserVisibleHint();
        AppLogger.logDebug(TAG, getLogTag(), " onPause, visible ", visible);
        FileLogger.logPlay("tag_play", " onPause, visible ", visible);
        stopCurrentVideo();
        // Reports on the holder at previousIndex, and only when visible with reporting enabled.
        if (visible && pingbackEnabled) {
            sendPingback("9");
        }
        OrientationHelper.getInstance().stop();
        // After the current holder is stopped, every player known to PlayerManager is stopped as
        // well.
        PlayerManager.getInstance().stopAllPlayers();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any download status left on screen is hidden once the fragment is no longer visible.
        if (downloadStatusView != null) {
            downloadStatusView.hide();
        }
    }

    /**
     * Stops every attached page, not just the current one, and only while the pager is shown.
     * Children without a holder tag are skipped.
     */
    private void stopAllVideos() {
        if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
            ViewGroup viewGroup = (ViewGroup) viewPager.getContentView();
            if (viewGroup != null) {
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = viewGroup.getChildAt(i);
                    VideoPlayerHolder holder = (VideoPlayerHolder) view.getTag();
                    if (holder != null) {
                        holder.stopVideo();
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (downloadStatusView != null && !isVisibleToUser) {
            downloadStatusView.hide();
        }
        AppLogger.logDebug(TAG, getLogTag(), " setUserVisibleHint ", isVisibleToUser);
        FileLogger.logPlay("tag_play", " setUserVisibleHint ", isVisibleToUser);
        if (null != adapter && null != viewPager) {
            // Hidden or screen off: the pager is hidden. Otherwise refreshIfVisible either shows
            // existing data or starts the first fetch.
            if (!isVisibleToUser || !screenOn) {
                viewPager.setVisibility(View.GONE);
            } else {
                refreshIfVisible();
            }
        }
        if (userVisible && !isVisibleToUser && viewPager != null) {
            stopCurrentVideo();
            PlayerManager.getInstance().stopAllPlayers();
            VerticalViewPager verticalPager = this.viewPager.getContentView();
            // Assumes every attached child carries a VideoPlayerHolder tag, since the tag is used
            // without a null check.
            for (int i = 0; i < verticalPager.getChildCount(); i++) {
                VideoPlayerHolder holder = (VideoPlayerHolder) ((ViewGroup) verticalPager.getChildAt(i)).getTag();
                holder.hideVideoView();
            }
            OrientationHelper.getInstance().stop();
            AppLogger.logDebug(TAG, getLogTag(), " should pause/stop play video");
        }

        if (!userVisible && isVisibleToUser && viewPager != null) {
            VerticalViewPager verticalPager = this.viewPager.getContentView();
            for (int i = 0; i < verticalPager.getChildCount(); i++) {
                VideoPlayerHolder holder = (VideoPlayerHolder) ((ViewGroup) verticalPager.getChildAt(i)).getTag();
                holder.showVideoView();
            }
            // On becoming visible, video views are shown again and orientation tracking restarts.
            OrientationHelper.getInstance().start(directionListener);
            OrientationHelper.getInstance().unlock();
        }

        userVisible = isVisibleToUser;
    }

    /**
     * Outcomes: no network shows the no-network view. A fetch already running leaves everything as
     * it is. Loaded data is shown again and the current page resumes. An empty list shows the
     * click mask and starts the first fetch; the mask stays until a callback or the no-network
     * path hides it.
     */
    private void refreshIfVisible() {
        if (NetworkUtils.isNetworkUnavailable(PPQApplication.getInstance())) {
            AppLogger.logDebug(TAG, getLogTag(), " no network");
            mRlNoNetworkOrNoData.setVisibility(View.VISIBLE);
            mTvNoNetworkOrNoData.setText(getString(R.string.no_network));
            viewPager.setVisibility(View.GONE);
            hideNoClickMask();
        } else if (!loading) {
            if (feedList != null && feedList.size() > 0) {
                AppLogger.logDebug(TAG, getLogTag(), " has buffer data or is fetching data, no need to fetch data now");
                mRlNoNetworkOrNoData.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                hideNoClickMask();
                // Posted so the start runs after the visibility change has laid out the pager.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        startCurrentVideo();
                    }
                });
                reportCurrentCompletion(true);
                bindCurrentFeed();
                // The pager's current item must be within feedList here, because the index is used
                // directly.
                notifyFeedChanged(feedList.get(viewPager.getContentView().getCurrentItem()));
            } else {
                AppLogger.logDebug(TAG, getLogTag(), " init path: first time fetch data");
                mRlNoClickMask.setVisibility(View.VISIBLE);
                AppLogger.logDebug(TAG, getLogTag(), " call refreshFeeds in firstTimeFetchData");
                // fetchFeeds starts the request only while the fragment is visible and no request
                // is running.
                fetchFeeds(true);
            }
        }
    }

    /**
     * Away from the first page, this reports on the page being left and jumps to item 0, which
     * leads to onPageSelected. Already on the first page, it triggers a pull-to-refresh instead,
     * so a second call refreshes.
     */
    public void backToFirstPage() {
        stopAllVideos();
        if (viewPager.getContentView().getCurrentItem() > 0) {
            sendPingback("2");
            viewPager.getContentView().setCurrentItem(0);
        } else {
            viewPager.autoRefresh();
        }
    }

    /**
     * playItemAt is called directly, so the marquee starts even when position is already the
     * current item and no page-change callback fires.
     */
    public void setCurrentPage(int position) {
        viewPager.getContentView().setCurrentItem(position);
        playItemAt(position);
    }

    private void onLoadMore() {
        // When the last response reported no more data, pull-to-load is switched off instead of
        // sending a request.
        if (hasMore) {
            loadMoreFeeds();
        } else {
            viewPager.setPullLoadEnable(false);
        }
    }

    /**
     * Public so that subclasses and other code can release the mask once data or an error is
     * shown.
     */
    public void hideNoClickMask() {
        mRlNoClickMask.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (previousIndex != currentIndex) {
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        previousIndex = currentIndex;
        currentIndex = position;
        FileLogger.logPlay("tag_play", getLogTag(), " onPageSelected position ", position + " mCurrentIndex = " + currentIndex + " mPreviousIndex = " + previousIndex);

        sendPingback("2");
        final int index = previousIndex;
        // No stop on the very first selection, when the index is -1, or when the same page is
        // selected again.
        if (previousIndex != currentIndex && previousIndex != -1) {
            stopVideoAt(index);
        }
        startCurrentVideo();
        playItemAt(position);
        reportCurrentCompletion(true);
        sendCurrentPingback();
        bindCurrentFeed();
        if (hasMore && feedList.size() - position < 5) {
            AppLogger.logDebug(TAG, getLogTag(), " 剩余视频不多了, 自动加载下一页");
            loadMoreFeeds();
        }
        // Clearing this makes the next comment-panel request build a fresh panel for the new
        // page's feed.
        lastEntity = null;
        // position must be a valid index into feedList, because it is used without a range check.
        notifyFeedChanged(feedList.get(position));
    }

    /**
     * Right after setCurrentItem or a data change, the holder may not exist yet. The lookup is
     * therefore retried once after the next layout pass through post; if it is still missing,
     * nothing happens.
     */
    private void playItemAt(final int position) {
        if (adapter != null && viewPager != null) {
            VideoPlayerHolder currentViewHolder = adapter.getHolder(position);
            if (currentViewHolder != null) {
                currentViewHolder.startMarqueeDelayed();
            } else {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayerHolder currentViewHolder = adapter.getHolder(position);
                        if (currentViewHolder != null) {
                            currentViewHolder.startMarqueeDelayed();
                        }
                    }
                });
            }
        }
    }

    /**
     * Only portrait videos add their tvId to the shared pingback tags.
     */
    private void sendCurrentPingback() {
        if (adapter != null && viewPager != null) {
            VideoPlayerHolder holder = adapter.getHolder(viewPager.getContentView().getCurrentItem());
            if (holder != null && holder.isPortraitVideo()) {
                addPingbackTag(String.valueOf(holder.getFeedDetail().getTvId()));
            }
        }
    }

    /**
     * Static and shared. Empty or null ids, duplicates, and any id arriving once three are stored
     * are all ignored. For example, with [a, b] stored, adding b changes nothing, adding c gives
     * [a, b, c], and adding d afterwards changes nothing.
     */
    public static void addPingbackTag(String tvId) {
        if (!TextUtils.isEmpty(tvId) && pingbackTags.size() < 3) {
            boolean contain = false;
            for (int i = 0; i < pingbackTags.size(); i++) {
                if (tvId.equals(pingbackTags.get(i))) {
                    contain = true;
                }
            }
            if (!contain) {
                pingbackTags.add(tvId);
            }
        }
    }

    /**
     * Acts on the holder at previousIndex, that is the page just left, not on the current item.
     */
    private void reportCurrentCompletion(boolean complete) {
        if (adapter == null || viewPager == null) {
            return;
        }
        VideoPlayerHolder currentViewHolder = adapter.getHolder(previousIndex);
        AppLogger.logDebug(TAG, getLogTag(), " pingbackPlayCompleted currentViewHolder == null ? ", currentViewHolder == null);
        if (null != currentViewHolder) {
            currentViewHolder.setFirstPlay(complete);
        }
    }

    /**
     * The screen is kept on first, whatever happens after. The holder resumes, and its download
     * guide is checked, only when it exists and the fragment is not between onPause and onResume.
     */
    private void startCurrentVideo() {
        ScreenUtils.keepScreenOn(getActivity());
        VideoPlayerHolder holder;
        holder = adapter.getHolder(viewPager.getContentView().getCurrentItem());
        if (null != holder && !paused) {
            holder.resumeLoad();
            holder.checkDownloadGuide();
        }
    }

    /**
     * A page whose holder is no longer available from the adapter is skipped silently.
     */
    private void stopVideoAt(int position) {
        VideoPlayerHolder viewHolder = adapter.getHolder(position);
        if (null != viewHolder) {
            viewHolder.stopVideo();
            FileLogger.logPlay("tag_play", "stopVideoinIndex position is " + position);
        }
    }

    /**
     * Reports rseat on the holder at previousIndex, not on the current item. It is called with "2"
     * on page changes and back-to-top, and with "9" from onPause.
     */
    public void sendPingback(String rseat) {
        if (adapter == null || viewPager == null) {
            return;
        }
        VideoPlayerHolder currentViewHolder = adapter.getHolder(previousIndex);
        AppLogger.logDebug(TAG, getLogTag(), " pingbackPlayCompleted currentViewHolder == null ? ", currentViewHolder == null);
        if (null != currentViewHolder) {
            currentViewHolder.sendPlayStatistics(rseat, false);
        }
    }

    /**
     * Protected so subclasses can stop playback. It needs adapter and viewPager to be set already.
     */
    protected void stopCurrentVideo() {
        VideoPlayerHolder viewHolder = adapter.getHolder(viewPager.getContentView().getCurrentItem());
        if (null != viewHolder) {
            FileLogger.logPlay("tag_play", "stopVideoinIndex position is " + viewPager.getContentView().getCurrentItem());
            viewHolder.stopVideo();
        }
    }

    /**
     * Rebinds the interaction UI of the current page from feedList. The follow and comment
     * handlers call it after changing a feed, so the new values show.
     */
    private void bindCurrentFeed() {
        VideoPlayerHolder holder = adapter.getHolder(viewPager.getContentView().getCurrentItem());
        if (holder != null) {
            holder.bindInteractFeed(feedList.get(viewPager.getContentView().getCurrentItem()));
        }
    }

    /**
     * Runs only while visible. It applies the direction to every attached page holding a holder.
     * The lock flag is true for the full-screen lock event and false for sensor changes.
     */
    private void dispatchScrollDirection(Direction direction, boolean screenOrientationLock) {
        if (getUserVisibleHint()) {
            final ViewGroup container = (ViewGroup) viewPager.getContentView();
            for (int i = 0, l = container.getChildCount(); i < l; i++) {
                View child = container.getChildAt(i);
                if (child.getTag() != null && child.getTag() instanceof VideoPlayerHolder) {
                    VideoPlayerHolder holder = (VideoPlayerHolder) child.getTag();
                    holder.applyOrientation(direction, screenOrientationLock);
                }
            }
        }
    }

    /**
     * Subclasses override this. It is compared with the follow and recommend tab tags to choose
     * tab-specific behaviour, and it is used as the observer tag for comment events.
     */
    public String getLogTag() {
        return TAG;
    }

    /**
     * Runs from the constructor, so a subclass override of getLogTag is called before the
     * subclass's own instance fields are set. A tag read from a static constant, as here, is
     * unaffected.
     */
    private void registerCommentListeners() {
        org.teldetix.datareact.DataEventBus.observeWithTag(new String[]{"update_video_feed_comment_number", "show_comment_panel", "delete_feed_in_share_dialog", "ppq_click_full_screen_orientation_locked"}, getLogTag(), this,
                new org.teldetix.datareact.DataReactListener<org.teldetix.datareact.DataReactEvent>() {
                    @Override
                    public void onChanged(@Nullable org.teldetix.datareact.DataReactEvent event) {
                        if (null == event) {
                            return;
                        }
                        switch (event.getType()) {
                            case "show_comment_panel":
                                FeedDetailEntity feedEntity = (FeedDetailEntity) event.getData();
                                AppLogger.logDebug(TAG, getLogTag(), " receive PPQ_SHOW_COMMENT_PANEL");
                                event.setConsumed(true);
                                // The existing panel is reused only for a feed equal to
                                // lastEntity; any other feed gets a new panel.
                                if (!feedEntity.equals(lastEntity)) {
                                    commentPanel = null;
                                    lastEntity = feedEntity;
                                }
                                if (commentPanel == null) {
                                    commentPanel = new CommentPanelFragment();
                                }
                                // Arguments are rebuilt on every show. Comments the current holder
                                // keeps locally are included only when there are some.
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("key_feed_detail", feedEntity);
                                VideoPlayerHolder holder = adapter.getHolder(viewPager.getContentView().getCurrentItem());
                                if (null != holder) {
                                    ArrayList<CommentEntity> comments = holder.comments;
                                    if (null != comments && !comments.isEmpty()) {
                                        bundle.putParcelableArrayList("key_fake_write_comment", comments);
                                    }
                                }
                                bundle.putString("from", getLogTag());
                                commentPanel.setArguments(bundle);
                                // A panel that is already added is not shown a second time; it
                                // only receives the new arguments.
                                if (!commentPanel.isAdded()) {
                                    AppLogger.logDebug(TAG, getLogTag(), " PPQ_SHOW_COMMENT_PANEL show CommentPanelFragment");
                                    commentPanel.show(getActivity().getSupportFragmentManager(), commentPanel.getTag());
                                }
                                break;
                            case "update_video_feed_comment_number":
                                // The event data must be a Long. The count is written to the feed
                                // at the current item, and that page is then rebound.
                                long count = (Long) event.getData();
                                AppLogger.logDebug(TAG, getLogTag(), " receive PPQ_UPDATE_VIDEO_FEED_COMMENT_NUMBER ", count);
                                event.setConsumed(true);
                                feedList.get(viewPager.getContentView().getCurrentItem()).setCommentCount(count);
                                bindCurrentFeed();
                                break;
                            case "delete_feed_in_share_dialog":
                                FeedDetailEntity entity = (FeedDetailEntity) event.getData();
                                // A null entity is ignored; otherwise the server delete is sent.
                                if (entity != null) {
                                    deleteFeed(entity);
                                }
                                break;
                            case "ppq_click_full_screen_orientation_locked":
                                // A locked full screen forces LEFT, unlocked returns to UP. The
                                // direction is pushed to every holder with the lock flag set.
                                boolean locked = (Boolean) event.getData();
                                if (locked) {
                                    scrollDirection = Direction.LEFT;
                                } else {
                                    scrollDirection = Direction.UP;
                                }
                                dispatchScrollDirection(scrollDirection, true);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Untagged observers, also registered from the constructor. Each case casts event data to the
     * type its sender is expected to post.
     */
    private void registerDataListeners() {
        org.teldetix.datareact.DataEventBus.observe(new String[]{"delete_feed_in_list", "fol_or", "clear_old_follow_feeds",
                "clear_old_recommend_feeds", "like_or_not", "home_page_page_start_video",
                "home_page_page_stop_video", "home_page_page_stop_share_animation", "ppq_download_feed_video"}, this,
                new org.teldetix.datareact.DataReactListener<org.teldetix.datareact.DataReactEvent>() {
                    @Override
                    public void onChanged(@Nullable org.teldetix.datareact.DataReactEvent event) {
                        if (event == null) return;
                        AppLogger.logDebug(TAG, getLogTag(), " receive data type ", event.getType());
                        switch (event.getType()) {
                            case "fol_or":
                                // The data is {uid, follow state + 1}, as documented on
                                // updateFollowState. The current page is rebound afterwards to
                                // show the change.
                                long[] values = (long[]) event.getData();
                                updateFollowState(values);
                                bindCurrentFeed();
                                break;
                            case "clear_old_follow_feeds":
                                // Only the instance whose tag matches clears. The list is cleared
                                // in place, so the adapter, which holds the same object, empties
                                // too.
                                if (FollowFeedListFragment.TAG.equals(getLogTag())) {
                                    AppLogger.logDebug(TAG, getLogTag(), " CLEAR_OLD_FOLLOW_FEEDS");
                                    feedList.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            case "clear_old_recommend_feeds":
                                if (RecommendFeedListFragment.TAG.equals(getLogTag())) {
                                    AppLogger.logDebug(TAG, getLogTag(), " CLEAR_OLD_RECOMMEND_FEEDS");
                                    feedList.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            case "like_or_not":
                                long[] likes = (long[]) event.getData();
                                updateLikeState(likes);
                                break;
                            case "show_comment_panel":
                                FeedDetailEntity feedEntity = (FeedDetailEntity) event.getData();
                                AppLogger.logDebug(TAG, getLogTag(), " receive PPQ_SHOW_COMMENT_PANEL");
                                event.setConsumed(true);
                                if (!feedEntity.equals(lastEntity)) {
                                    commentPanel = null;
                                    lastEntity = feedEntity;
                                }
                                if (commentPanel == null) {
                                    commentPanel = new CommentPanelFragment();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("key_feed_detail", feedEntity);
                                VideoPlayerHolder holder = adapter.getHolder(viewPager.getContentView().getCurrentItem());
                                if (null != holder) {
                                    ArrayList<CommentEntity> comments = holder.comments;
                                    if (null != comments && !comments.isEmpty()) {
                                        bundle.putParcelableArrayList("key_fake_write_comment", comments);
                                    }
                                }
                                bundle.putString("from", getLogTag());
                                commentPanel.setArguments(bundle);
                                if (!commentPanel.isAdded()) {
                                    AppLogger.logDebug(TAG, getLogTag(), " PPQ_SHOW_COMMENT_PANEL show CommentPanelFragment");
                                    commentPanel.show(getActivity().getSupportFragmentManager(), commentPanel.getTag());
                                }
                                break;
                            case "update_video_feed_comment_number":
                                long count = (Long) event.getData();
                                AppLogger.logDebug(TAG, getLogTag(), " receive PPQ_UPDATE_VIDEO_FEED_COMMENT_NUMBER ", count);
                                event.setConsumed(true);
                                feedList.get(viewPager.getContentView().getCurrentItem()).setCommentCount(count);
                                bindCurrentFeed();
                                break;
                            case "home_page_page_start_video":
                                // The flag is recorded even when hidden, so hidden instances also
                                // stop auto-resuming. Only the visible instance starts or stops
                                // playback right away.
                                videoStopped = false;
                                if (getUserVisibleHint()) {
                                    startCurrentVideo();
                                }
                                break;
                            case "home_page_page_stop_video":
                                videoStopped = true;
                                if (getUserVisibleHint()) {
                                    stopCurrentVideo();
                                }
                                break;
                            case "home_page_page_stop_share_animation":
                                stopShareAnimation();
                                break;
                            case "ppq_download_feed_video":
                                // Only the visible instance shows progress and marks the event
                                // consumed.
                                if (getUserVisibleHint()) {
                                    int progress = (Integer) event.getData();
                                    updateDownloadProgress(progress);
                                    event.setConsumed(true);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 101 means success, -1 means failure, and 0 to 100 is a percentage: 42 calls
     * showDownloading(42). Any other value only makes the view visible, keeping its previous
     * state. onResume passes -1.
     */
    private void updateDownloadProgress(int progress) {
        downloadStatusView.setVisibility(View.VISIBLE);
        if (progress == 101) {
            downloadStatusView.showSuccess();
        } else if (progress == -1) {
            downloadStatusView.showFailed();
        } else if (progress >= 0 && progress <= 100) {
            downloadStatusView.showDownloading(progress);
        }
    }

    private void stopShareAnimation() {
        VideoPlayerHolder viewHolder = adapter.getHolder(viewPager.getContentView().getCurrentItem());
        // Only the visible instance stops the hint on its current page.
        if (null != viewHolder && getUserVisibleHint()) {
            FileLogger.log(TAG, "stopShareAnimation position is " + viewPager.getContentView().getCurrentItem());
            viewHolder.interactView.stopShareHint();
        }
    }

    /**
     * 修改关注状态
     *
     * @param val 用户uid:val[0]  关注状态加一:val[1]
     */
    private void updateFollowState(long[] val) {
        // A uid of 0 is ignored. For {5, 2}, every feed by uid 5 gets follow state 1; feeds
        // already at that state are left as they are.
        if (val[0] != 0) {
            for (FeedDetailEntity feedEntity : feedList) {
                if (feedEntity.getUid() == val[0] && feedEntity.getFollow() != val[1] - 1) {
                    feedEntity.setFollow((int) (val[1] - 1));
                }
            }
        }
    }

    /**
     * 修改点赞状态
     *
     * @param val feed_id:val[0]  feed_like_status  feed_like_status:val[1]
     */
    private void updateLikeState(long[] val) {
        // Only 1 counts as liked. Feeds already in the requested state are skipped, so a repeated
        // event does not count twice. For example, feed 7 unliked with 10 likes becomes liked with
        // 11 on {7, 1}, and the same event again changes nothing.
        boolean isLike = val[1] == 1;
        if (val[0] != 0) {
            for (FeedDetailEntity feedEntity : feedList) {
                if (feedEntity.getFeedId() == val[0] && feedEntity.isLike() != isLike) {
                    feedEntity.setLike(isLike);
                    if (isLike) {
                        feedEntity.setLikeCount(feedEntity.getLikeCount() + 1);
                    } else {
                        feedEntity.setLikeCount(feedEntity.getLikeCount() - 1);
                    }
                }
            }
        }
    }

    /**
     * The request is tagged with TAG so onDestroy cancels it. On success the publishing task entry
     * is removed. If at most one page is loaded, the activity finishes; otherwise the page at the
     * current item is removed. delete_feed_in_list is then posted with the entity for other
     * observers.
     */
    private void deleteFeed(final FeedDetailEntity entity) {
        AppLogger.logDebug(TAG, getLogTag(), " deleteFeed");
        FeedApi.deleteFeed(getActivity(), entity.getFeedId(), TAG, new org.velreren.net.callback.ResponseCallback<ResponseEntity<DeleteFeedResponseEntity>>() {
            @Override
            public void onResponse(ResponseEntity<DeleteFeedResponseEntity> response) {
                AppLogger.logDebug(TAG, getLogTag(), " delete feed onResponse, ", String.valueOf(response));
                //fragment还未attach，就返回
                if (!isAdded()) {
                    AppLogger.logError(TAG, getLogTag(), " deleteFeed onResponse _fragment not attach");
                    return;
                }
                if (response != null && response.isSuccess()) {
                    TaskFeedManager.removeTaskById(entity.getFeedId());
                    if (feedList.size() <= 1) {
                        getActivity().finish();
                    } else {
                        final int currentItem = viewPager.getContentView().getCurrentItem();
                        // Posted on the pager's queue, so the removal runs after this callback
                        // returns. Example: five feeds at index 4 leave four feeds after removal;
                        // since 4 is not below 4, page 3 is selected.
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                feedList.remove(currentItem);
                                adapter.setData(feedList, true);
                                adapter.notifyDataSetChanged();
                                if (getUserVisibleHint()) {
                                    if (currentItem < feedList.size()) {
                                        onPageSelected(currentItem);
                                    } else {
                                        onPageSelected(feedList.size() - 1);
                                    }
                                }
                            }
                        }, 0);
                    }
                    org.teldetix.datareact.DataReactEvent reactEvent = new org.teldetix.datareact.DataReactEvent<>("delete_feed_in_list");
                    reactEvent.setData(entity);
                    org.teldetix.datareact.DataEventBus.post(reactEvent);

                } else {
                    // A response that is null or not successful leaves the list unchanged and
                    // shows a retry toast.
                    ToastUtils.showToastById(getContext(), R.string.failed_try_again, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onErrorResponse(org.velreren.net.error.NetworkFailure error) {
                if (!isAdded()) {
                    AppLogger.logError(TAG, getLogTag(), " deleteFeed onResponse Error_fragment not attach");
                    return;
                }
                ToastUtils.showToastById(getContext(), R.string.failed_try_again, Toast.LENGTH_SHORT);
                AppLogger.logDebug(TAG, getLogTag(), " delete feed onErrorResponse");
            }
        });
    }

    /**
     * Starts only while visible and idle. loading is set before the subclass request is made, and
     * only the HTTP callbacks clear it, so requestFeeds must end in initFeedHttpCallback or every
     * later fetch is refused.
     */
    private void fetchFeeds(boolean bytouch) {
        if (!loading && getUserVisibleHint()) {
            viewPager.setVisibility(View.VISIBLE);
            loading = true;
            requestFeeds(bytouch);
        }
    }

    /**
     * No visibility check here. It shares the loading flag with refresh, so a load-more and a
     * refresh never run at the same time.
     */
    private void loadMoreFeeds() {
        if (!loading) {
            loading = true;
            requestMoreFeeds();
        }
    }

    /**
     * True shows the load-failed text and hides the pager; false shows the pager and hides the
     * message.
     */
    public void showLoadResult(boolean error) {
        if (error) {
            mRlNoNetworkOrNoData.setVisibility(View.VISIBLE);
            mTvNoNetworkOrNoData.setText(getString(R.string.load_data_failed));
            viewPager.setVisibility(View.GONE);
        } else {
            mRlNoNetworkOrNoData.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook called with the size of each non-empty refresh result, before feedList is replaced. It
     * does nothing by default.
     */
    public void onFeedCountChanged(int feedCount) {
    }

    /**
     * bytouch is false for pull-to-refresh and true for the first load and network reconnects.
     */
    public abstract void requestFeeds(boolean bytouch);

    public abstract void requestMoreFeeds();

    /**
     * Publishes the current feed keyed by the activity's toString, substituting null while there
     * is no network. Nothing is posted once the fragment has no activity.
     */
    public void notifyFeedChanged(FeedDetailEntity currentFeedEntity) {
        if (NetworkUtils.isNetworkUnavailable(getContext())) {
            currentFeedEntity = null;
        }
        if (getActivity() != null) {
            org.teldetix.datareact.DataEventBus.post(new org.teldetix.datareact.DataReactEvent("ppq_feed_change", getActivity().toString(), currentFeedEntity));
        }
    }

    /**
     * 屏幕方向改变监听
     */
    class PlaybackDirectionListener implements OrientationHelper.OrientationListener {
        @Override
        public void onDirectionChanged(Direction from, Direction to) {
            scrollDirection = to;
            dispatchScrollDirection(to, false);
        }
    }

    /**
     * 网络返回状态的回调
     */
    public static class FragmentNetworkListener implements NetworkStateMonitor.NetworkStateListener {
        private WeakReference<BaseViewPagerFragment> fragmentRef;

        public FragmentNetworkListener(BaseViewPagerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onWifiConnected(Context context) {
            BaseViewPagerFragment fragment = fragmentRef.get();
            // Ignored when the fragment is gone, not resumed or the screen is off.
            if (fragment == null || !fragment.isResumed() || !fragment.screenOn) {
                return;
            }
            // Hidden or pager not shown: fetch only when nothing is loaded (fetchFeeds itself
            // still refuses while hidden), then reveal the pager.
            if (!fragment.getUserVisibleHint() || fragment.viewPager.getVisibility() != View.VISIBLE) {
                if (fragment.feedList == null || fragment.feedList.size() == 0) {
                    AppLogger.logDebug(TAG, fragment.getLogTag(), " call refreshFeeds in networkToWifi");
                    fragment.fetchFeeds(true);
                }
                fragment.viewPager.setVisibility(View.VISIBLE);
                fragment.mRlNoNetworkOrNoData.setVisibility(View.GONE);
            } else {
                // The size check guards the index before the current feed is published again.
                if (fragment.feedList != null && fragment.feedList.size() > fragment.viewPager.getContentView().getCurrentItem()) {
                    fragment.notifyFeedChanged(fragment.feedList.get(fragment.viewPager.getContentView().getCurrentItem()));
                }
                VideoPlayerHolder holder = fragment.adapter.getHolder(fragment.viewPager.getContentView().getCurrentItem());
                // The current holder handles the Wi-Fi change unless playback was stopped through
                // the event bus.
                if (null != holder && !fragment.videoStopped) {
                    AppLogger.logDebug(TAG, fragment.getLogTag(), " call networkToWifi in networkStateListener");
                    holder.onWifiConnected(context);
                }
            }
        }

        @Override
        public void onNetworkDisconnected(Context context) {
            BaseViewPagerFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Sent before the resumed and screen checks, so even background instances publish a
            // null current feed.
            fragment.notifyFeedChanged(null);
            if (!fragment.isResumed() || !fragment.screenOn) {
                return;
            }
            // Hidden or pager not shown: switch to the no-network view. Visible: the current
            // holder handles the disconnect instead.
            if (!fragment.getUserVisibleHint() || fragment.viewPager.getVisibility() != View.VISIBLE) {
                fragment.viewPager.setVisibility(View.GONE);
                fragment.mRlNoNetworkOrNoData.setVisibility(View.VISIBLE);
                fragment.mTvNoNetworkOrNoData.setText(fragment.getString(R.string.no_network));
            } else {
                VideoPlayerHolder holder = fragment.adapter.getHolder(fragment.viewPager.getContentView().getCurrentItem());
                if (null != holder) {
                    holder.onNetworkDisconnected(context);
                }
            }
        }

        @Override
        public void onMobileConnected(Context context) {
            BaseViewPagerFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isResumed() || !fragment.screenOn) {
                return;
            }
            if (!fragment.getUserVisibleHint() || fragment.viewPager.getVisibility() != View.VISIBLE) {
                // The hidden case is handled exactly like Wi-Fi: fetch if empty and reveal the
                // pager.
                onWifiConnected(context);
            } else {
                if (fragment.feedList != null && fragment.feedList.size() > fragment.viewPager.getContentView().getCurrentItem()) {
                    fragment.notifyFeedChanged(fragment.feedList.get(fragment.viewPager.getContentView().getCurrentItem()));
                }
                VideoPlayerHolder holder = fragment.adapter.getHolder(fragment.viewPager.getContentView().getCurrentItem());
                if (null != holder && !fragment.videoStopped) {
                    // The visible case differs from Wi-Fi only in calling the holder's
                    // mobile-network handler.
                    holder.onMobileConnected(context);
                }
            }
        }
    }

    /**
     * Implemented in the constructor and given to the adapter, so holders can read the fragment's
     * state without depending on the fragment class.
     */
    public interface PageStateProvider {
        Direction getScrollDirection();

        boolean isPaused();

        String getFeedTag();

        int getPingbackTagCount();
    }
}
