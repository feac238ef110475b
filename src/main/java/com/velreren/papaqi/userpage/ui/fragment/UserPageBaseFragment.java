/*
 * Builds a user profile screen: a collapsing header with avatar, status text and social counts,
 * above a two-page feed pager driven by a tab indicator. Subclasses supply the layout, how the uid
 * is resolved and how a refresh runs. This class only starts a fetch when three flags allow it:
 * the fragment is visible, the activity is ready, and profile info is not yet loaded.
 * fetchUserInfo fills the header and tab counts from the network. A uid-keyed event listener
 * tracks per-tab data states, switches to the like page once when only it has content, and
 * recomputes the works count. updateFromFeed repoints the whole header and pager at the user of a
 * feed item.
 */
package com.velreren.papaqi.userpage.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.feedpublish.TaskFeedManager;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.ui.view.NoScrollViewPager;
import com.velreren.papaqi.ui.view.tablayout.TabItem;
import com.velreren.papaqi.ui.view.tablayout.TabLayoutCallbacks;
import com.velreren.papaqi.ui.view.tablayout.TextTabItem;
import com.velreren.papaqi.userpage.api.UserPageApi;
import com.velreren.papaqi.userpage.UserInfoHolder;
import com.velreren.papaqi.userpage.entity.UserFullInfoEntity;
import com.velreren.papaqi.userpage.entity.UserInfoEntity;
import com.velreren.papaqi.userpage.ui.UserPageModeHelper;
import com.velreren.papaqi.userpage.ui.adapter.FeedListPageAdapter;
import com.velreren.papaqi.userpage.ui.view.SocialInteractionInfoView;
import com.velreren.papaqi.userpage.ui.view.UserPageTabView;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.StatusBarUtils;

import java.util.ArrayList;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;
import org.teldetix.datareact.LifecycleFragment;
import org.velreren.net.RequestManager;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

public abstract class UserPageBaseFragment extends LifecycleFragment {

    public static final String TAG = UserPageBaseFragment.class.getSimpleName();

    protected Toolbar toolbar;
    protected RelativeLayout headInnerLayout;
    protected AppBarLayout appBarLayout;
    protected CollapsingToolbarLayout collapsingToolbar;
    protected SimpleDraweeView avatarView;
    protected TextView personalStatusView;
    protected SocialInteractionInfoView socialInfoView;
    protected UserPageTabView tabIndicator;
    protected NoScrollViewPager feedViewPager;
    protected FeedListPageAdapter pageAdapter;

    @LayoutRes
    protected int layoutRes;
    protected String uid;
    protected String fromSource;

    protected ArrayList<TabItem> tabItems;

    protected String avatarUrl;
    /**
     * Holds the value bindUserInfo reads from getGender(); it stays -1 until the first bind.
     */
    protected int userLevel = -1;
    /**
     * True only after a successful fetchUserInfo; reset by failures, uid changes and the failure
     * event so that the next prepareFetchData fetches again.
     */
    protected boolean infoLoaded = false;
    /**
     * Set on activity creation and on resume, and cleared on pause, so no fetch starts while the
     * fragment is paused.
     */
    protected boolean activityReady = false;
    protected boolean userVisible = false;

    /**
     * Index 0 tracks the works (published) page and index 1 the like page, matching pager
     * positions; each slot stays UNKNOWN until its first data event arrives.
     */
    protected FeedDataState[] dataStates = new FeedDataState[]{FeedDataState.UNKNOWN, FeedDataState.UNKNOWN};
    /**
     * Lets the automatic jump to the like page happen at most once, and only before both tab
     * states are known.
     */
    protected boolean autoSwitchPending = true;

    /**
     * Cached from the last successful info fetch so the tab-count refresh events can rebuild the
     * counts without a new request.
     */
    protected long pubCount;
    protected long likeCount;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        AppLogger.logDebug(TAG, "setUserVisibleHint = " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;

        if (isVisibleToUser && getActivity() != null) {
            StatusBarUtils.setStatusBar(getActivity());
            reportPingback();
        }

        // Passes the visibility hint to the child fragment on the pager's current page, so the
        // visible feed page follows this fragment's visibility.
        if (feedViewPager != null && pageAdapter != null
                && pageAdapter.getFragments() != null
                && feedViewPager.getCurrentItem() <= pageAdapter.getFragments().size()) {
            pageAdapter.getFragments().get(feedViewPager.getCurrentItem())
                    .setUserVisibleHint(isVisibleToUser);
        }
    }

    protected abstract void reportPingback();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLogger.logDebug(TAG, "onActivityCreated");
        activityReady = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logInfo(TAG, "onResume");
        // Restores readiness after onPause cleared it, since onActivityCreated does not run again
        // on a plain resume.
        if (!activityReady) {
            activityReady = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.logInfo(TAG, "onResume");
        activityReady = false;
    }


    /**
     * Non-forced variant: it fetches only while info has not loaded yet.
     */
    public boolean fetchIfReady() {
        return prepareFetchData(false);
    }

    public boolean prepareFetchData(boolean force) {
        AppLogger.logInfo(TAG, "prepareFetchData" + force);
        // All three gates must pass. For example, when the fragment is visible and resumed with
        // infoLoaded already true, it returns false unless force is true. resolveUid runs before
        // refreshData so the refresh uses the current uid.
        if (userVisible && activityReady && (!infoLoaded || force)) {
            resolveUid();
            refreshData();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    protected void readArguments(Bundle arguments) {
        // Missing keys fall back to empty strings. getArguments() must be non-null here, or the
        // call throws a NullPointerException.
        fromSource = arguments.getString("key_from_source", "");
        uid = arguments.getString("key_uid", "");

        tabItems = new ArrayList<>();
        tabItems.add(new TextTabItem("作品"));
        tabItems.add(new TextTabItem("喜欢"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logInfo(TAG, "onCreateView");
        // Listeners are registered before inflation and are keyed on the uid read in onCreate.
        registerDataListeners();
        // layoutRes must already be set by the subclass, because the base class never assigns it.
        View contentView = inflater.inflate(layoutRes, container, false);
        initHeader(contentView);
        initFeedPager(contentView);
        return contentView;
    }

    protected void initHeader(View contentView) {
        collapsingToolbar = (CollapsingToolbarLayout) contentView.findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbar.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
        collapsingToolbar.setExpandedTitleTypeface(Typeface.DEFAULT_BOLD);
        appBarLayout = (AppBarLayout) contentView.findViewById(R.id.profile_app_bar_layout);
        CoordinatorLayout.LayoutParams params = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams());
        appBarLayout.setLayoutParams(params);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The fade value is (range - 2*|offset|) / range. With a range of 400 and an
                // offset of -100 it gives 0.5, so the header is half visible and still clickable.
                // At an offset of -200 it reaches 0, so the header is hidden and clicks stop. With
                // a range of 0 the float division gives NaN, so the comparison fails and clicks
                // are disabled.
                if ((appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset) * 2.0f) / appBarLayout.getTotalScrollRange() > 0f) {
                    socialInfoView.setCanClick(true);
                } else {
                    socialInfoView.setCanClick(false);
                }
                headInnerLayout.setAlpha((appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset) * 2.0f) / appBarLayout.getTotalScrollRange());
            }
        });
        // These views are looked up after the offset listener is added; the listener only reads
        // them when an offset change is reported.
        headInnerLayout = (RelativeLayout) contentView.findViewById(R.id.head_inner_layout);
        toolbar = (Toolbar) contentView.findViewById(R.id.userpage_toolbar);
        socialInfoView = (SocialInteractionInfoView) contentView.findViewById(R.id.social_interaction_info);
        socialInfoView.setUserIds(uid, fromSource);
        avatarView = (SimpleDraweeView) contentView.findViewById(R.id.sdv_avatar);
        personalStatusView = (TextView) contentView.findViewById(R.id.tv_personal_status);
        // Expands the app bar and blocks dragging it directly by touch.
        applyAppBarDragLock(true);
        // Puts placeholder status text in place until the user info arrives.
        showDefaultStatus();
    }

    protected abstract void showDefaultStatus();

    protected void initFeedPager(View contentView) {
        feedViewPager = (NoScrollViewPager) contentView.findViewById(R.id.feed_list_view_pager);
        feedViewPager.setNoScroll(true);
        feedViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in sync when the page changes programmatically, for example
                // through the auto-switch to the like page.
                tabIndicator.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabIndicator = (UserPageTabView) contentView.findViewById(R.id.user_page_tab_indicator);
        // Passes true whenever a uid was supplied in the arguments.
        tabIndicator.showEmptyState(!TextUtils.isEmpty(uid));
        tabIndicator.setTabClickListener(new TabLayoutCallbacks.TabClickListener() {
            @Override
            public void onTabSelected(int position) {
                // Tab clicks are the user's way to change pages here, and each click scrolls with
                // animation.
                feedViewPager.setCurrentItem(position, true);
            }

            @Override
            public void onTabReselected(int position) {

            }
        });
        pageAdapter = new FeedListPageAdapter(getChildFragmentManager(), uid, fromSource);
        feedViewPager.setAdapter(pageAdapter);
        if (UserPageModeHelper.isNotHomeNaviSource(fromSource)) {
            // Halves whatever bottom padding the layout gave the pager; for example, 100px becomes
            // 50px.
            feedViewPager.setPadding(0, 0, 0, feedViewPager.getPaddingBottom() / 2);
        }
    }

    /**
     * With true, installs a drag callback that refuses every drag; with false, passes null to
     * clear it. The app bar is expanded in both cases.
     */
    private void applyAppBarDragLock(final boolean forbidAppBarScroll) {
        AppLogger.logDebug(TAG, "forbidAppBarScroll = ", forbidAppBarScroll);
        appBarLayout.setExpanded(true);
        // The AppBarLayout behavior is only reachable after layout, so the callback is applied at
        // once if the view is laid out, or else on the first global layout pass.
        boolean laidOut = ViewCompat.isLaidOut(appBarLayout);
        if (laidOut) {
            AppBarLayout.Behavior.DragCallback dragCallback = forbidAppBarScroll ? new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            } : null;
            AppLogger.logDebug(TAG, "forbidAppBarScroll in 1");
            applyDragCallback(dragCallback);
        } else {
            // the behavior is only available once the app bar has been laid out
            appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first, so the callback is applied exactly once and
                    // not on every later layout pass.
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    AppBarLayout.Behavior.DragCallback dragCallback = forbidAppBarScroll ? new AppBarLayout.Behavior.DragCallback() {
                        @Override
                        public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                            return false;
                        }
                    } : null;
                    AppLogger.logDebug(TAG, "forbidAppBarScroll in 2");
                    applyDragCallback(dragCallback);
                }
            });
        }
    }

    private void applyDragCallback(AppBarLayout.Behavior.DragCallback dragCallback) {
        // The app bar must be a CoordinatorLayout child whose behavior is an
        // AppBarLayout.Behavior; any other behavior makes this cast throw.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout
                .getLayoutParams();
        ((AppBarLayout.Behavior) layoutParams.getBehavior()).setDragCallback(dragCallback);
    }

    protected void fetchUserInfo() {
        // TAG here resolves to this class's TAG even inside subclasses, which is the same tag
        // onDestroy cancels by.
        UserPageApi.requestUserInfo(uid, TAG, new ResponseCallback<ResponseEntity<UserFullInfoEntity>>() {
            @Override
            public void onResponse(ResponseEntity<UserFullInfoEntity> userInfoE) {
                AppLogger.logDebug(TAG, "userInfoE");
                // On success, infoLoaded is set before the views are bound, and the header, title,
                // social counts and tab counts all come from the same response.
                if (userInfoE != null && userInfoE.isSuccess() && userInfoE.getData() != null) {
                    UserFullInfoEntity entity = userInfoE.getData();
                    infoLoaded = true;
                    bindUserInfo(entity.getUser());
                    setCollapsingTitle(entity.getUser().getNickName());
                    onTabNumChanged(entity.getFollowType(), entity.getUser().getGender());
                    socialInfoView.setCounts(entity.getFollowingCount(), entity.getFollowerCount(), entity.getLikedCount());
                    pubCount = entity.getFeedCounts();
                    likeCount = entity.getLikeCount();
                    // For the logged-in user's own page, feeds still under review are added. For
                    // example, 10 published and 2 reviewing show as 12.
                    long feedCount = UserPageModeHelper.isCurrentLoginUser(uid, fromSource) ? entity.getFeedCounts() + TaskFeedManager.getReviewingCount() : entity.getFeedCounts();
                    tabIndicator.setWorksCounts(feedCount, entity.getLikeCount());
                    if (UserPageModeHelper.isCurrentLoginUser(uid, fromSource)) {
                        UserInfoHolder.setUserInfo(entity);
                    }
                } else {
                    AppLogger.logDebug(TAG, "fetchUserInfo_unsuccess");
                    // Any unsuccessful or empty response leaves infoLoaded false, so the next gate
                    // check retries the request.
                    infoLoaded = false;
                }
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                AppLogger.logDebug(TAG, error);
                infoLoaded = false;
            }
        });
    }

    protected abstract void onTabNumChanged(int follow, int genderMale);

    protected void registerDataListeners() {
        // The listener observes four event types for this uid only, and passes this fragment as
        // the owner.
        DataEventBus.observeByKey(new String[]{"user_page_pub_feed_data", "user_page_like_feed_data", "user_page_get_data_failed", "user_page_pub_tab_num_refresh"}, uid, this, new DataReactListener<DataReactEvent>() {
            @Override
            public void onChanged(@Nullable DataReactEvent dataReactEvent) {
                if (dataReactEvent != null) {
                    AppLogger.logDebug(TAG, " receive data type ", dataReactEvent.getType());
                    switch (dataReactEvent.getType()) {
                        case "user_page_pub_feed_data":
                            // The payload must be a non-null Boolean; a null payload fails on
                            // unboxing and any other type fails the cast.
                            dataStates[0] = (Boolean) dataReactEvent.getData() ? FeedDataState.HAS_DATA : FeedDataState.NODATA;
                            // show the like tab once when only it has data
                            if (dataStates[0] == FeedDataState.NODATA && dataStates[1] == FeedDataState.HAS_DATA && autoSwitchPending) {
                                feedViewPager.setCurrentItem(1);
                                autoSwitchPending = false;
                            } else if (dataStates[0] != FeedDataState.UNKNOWN && dataStates[1] != FeedDataState.UNKNOWN) {
                                autoSwitchPending = false;
                            }
                            break;
                        case "user_page_like_feed_data":
                            // Mirrors the works case, so the jump happens whichever of the two
                            // events arrives second.
                            dataStates[1] = (Boolean) dataReactEvent.getData() ? FeedDataState.HAS_DATA : FeedDataState.NODATA;
                            if (dataStates[0] == FeedDataState.NODATA && dataStates[1] == FeedDataState.HAS_DATA && autoSwitchPending) {
                                feedViewPager.setCurrentItem(1);
                                autoSwitchPending = false;
                            } else if (dataStates[0] != FeedDataState.UNKNOWN && dataStates[1] != FeedDataState.UNKNOWN) {
                                autoSwitchPending = false;
                            }
                            break;
                        case "user_page_get_data_failed":
                            // Marks info as unloaded so the next prepareFetchData call fetches
                            // again.
                            infoLoaded = false;
                            break;
                        case "user_page_pub_tab_num_refresh":
                            // Rebuilds the works count from the cached counts, adding reviewing
                            // feeds only for the logged-in user's own page.
                            long feedCount = UserPageModeHelper.isCurrentLoginUser(uid, fromSource) ? pubCount + TaskFeedManager.getReviewingCount() : pubCount;
                            tabIndicator.setWorksCounts(feedCount, likeCount);
                            break;
                    }
                }
            }
        });
    }


    protected void updateFromFeed(FeedDetailEntity feedE) {
        if (feedE != null) {
            // Acts only when the feed belongs to a different user; the same uid leaves everything
            // untouched.
            if (!TextUtils.equals(uid, String.valueOf(feedE.getUid()))) {
                uid = String.valueOf(feedE.getUid());
                infoLoaded = false;
                onTabNumChanged(feedE.getFollow(), -1);
                // Builds a minimal user from the feed fields, with gender -1, so the avatar and
                // name show before the full info is fetched.
                UserInfoEntity u = new UserInfoEntity();
                u.setUid(feedE.getUid());
                u.setIcon(feedE.getUserIcon());
                u.setGender(-1);
                u.setNickName(feedE.getUserName());
                bindUserInfo(u);
                if (collapsingToolbar != null) {
                    collapsingToolbar.setTitle(feedE.getUserName());
                }
                if (socialInfoView != null) {
                    socialInfoView.setUId(String.valueOf(feedE.getUid()));
                    // Counts are zeroed because infoLoaded was just reset, and a later fetch fills
                    // them again.
                    socialInfoView.setCounts(0L, 0L, 0L);
                }

                if (appBarLayout != null) {
                    appBarLayout.setExpanded(true);
                }
                if (pageAdapter != null) {
                    pageAdapter.setUserId(String.valueOf(feedE.getUid()));
                }
                tabIndicator.setWorksCounts(0L, 0L);
            }
        }
    }

    protected void setCollapsingTitle(String title) {
        collapsingToolbar.setTitle(title);
    }

    /**
     * Caches the icon URL and the getGender() value, then loads the avatar through Fresco.
     */
    protected void bindUserInfo(UserInfoEntity infoEntity) {
        avatarUrl = infoEntity.getIcon();
        userLevel = infoEntity.getGender();
        FrescoLoader.loadImage((DraweeView) avatarView, infoEntity.getIcon());
        // A null or empty self-introduction falls back to the subclass's default status text.
        if (infoEntity.getSelfIntro() != null && !"".equals(infoEntity.getSelfIntro())) {
            personalStatusView.setText(infoEntity.getSelfIntro());
        } else {
            showDefaultStatus();
        }
    }


    protected abstract void resolveUid();

    protected abstract void refreshData();

    /**
     * UNKNOWN means no data event has arrived yet for that page.
     */
    protected enum FeedDataState {
        UNKNOWN, NODATA, HAS_DATA
    }

    public boolean isInfoLoaded() {
        return infoLoaded;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending info request made under this class's tag when the fragment is
        // destroyed.
        RequestManager.getInstance().cancelByTag(UserPageBaseFragment.TAG);
    }

}
