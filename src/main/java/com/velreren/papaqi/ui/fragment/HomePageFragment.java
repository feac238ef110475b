/*
 * The home screen, hosting a recommend feed at pager index 0 and a follow feed at index 1 in a
 * pager that cannot be swiped. Two top tabs switch between the feeds, and the follow tab first
 * requires a login. The constructor subscribes to DataEventBus events with this fragment as
 * lifecycle owner. Those events switch tabs and drive the pull-to-refresh header, and the child
 * feeds send the pull events. Setting the pull progress, then the refreshing state, then the
 * finished state moves the header through three stages. The inflated root view is kept across view
 * recreation and reused. Visibility hints are passed down to whichever child page is current.
 */
package com.velreren.papaqi.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.adapter.HomePageAdapter;
import com.velreren.papaqi.ui.view.NoScrollViewPager;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.ScreenUtils;
import com.velreren.papaqi.utils.StatusBarUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;
import org.teldetix.datareact.LifecycleFragment;

/**
 * LifecycleFragment supplies the lifecycle owner passed to DataEventBus.observe in
 * registerDataListeners.
 */
public class HomePageFragment extends LifecycleFragment implements View.OnClickListener {

    private HomePageAdapter pagerAdapter;
    private NoScrollViewPager viewPager;
    private TextView tabRecommend;
    private TextView tabFollow;
    private View pullProgressView;
    private View tabGroup;
    private View refreshHintView;
    private LottieAnimationView refreshingAnimation;
    private RecommendFeedListFragment recommendFragment;
    private FollowFeedListFragment followFragment;
    /**
     * Pull distance in pixels at which the header counts as fully pulled; it is set from 60dp in
     * onCreate.
     */
    private int maxPullHeight;
    /**
     * The order is the page order: index 0 is recommendFragment and index 1 is followFragment, and
     * selectTab, onClick and setUserVisibleHint all rely on it.
     */
    List<Fragment> fragments = new ArrayList<>();

    public HomePageFragment() {
        // Listeners are registered in the constructor, so they exist before any view. Event
        // handlers that touch views assume onCreateView has run.
        this.registerDataListeners();
    }

    public static HomePageFragment newInstance() {
        return new HomePageFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager manager = getChildFragmentManager();
        pagerAdapter = new HomePageAdapter(manager);
        recommendFragment = RecommendFeedListFragment.newInstance();
        followFragment = FollowFeedListFragment.stopAllVideos();
        fragments.add(recommendFragment);
        fragments.add(followFragment);
        pagerAdapter.setFragments(fragments);
        // For example, on a 3x density screen this gives 180 px.
        maxPullHeight = ScreenUtils.dpToPx(getContext(), 60.0F);
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logInfo("HomePageFragment", "onCreateView");
        // The view is inflated and wired only once; later calls return the same rootView, which
        // onDestroyView detaches from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_page_fragment, container, false);
            viewPager = (NoScrollViewPager) rootView.findViewById(R.id.ppq_home_page_view_pager);
            // Swiping is turned off, so pages change only through selectTab.
            viewPager.setNoScroll(true);
            viewPager.setAdapter(pagerAdapter);
            tabRecommend = (TextView) rootView.findViewById(R.id.top_tab_recommend);
            tabFollow = (TextView) rootView.findViewById(R.id.top_tab_follow);
            pullProgressView = rootView.findViewById(R.id.pull_progress);
            tabGroup = rootView.findViewById(R.id.tab_group);
            refreshHintView = rootView.findViewById(R.id.refresh_hint);
            refreshingAnimation = (LottieAnimationView) rootView.findViewById(R.id.home_page_refreshing);
            rootView.findViewById(R.id.search_icon).setOnClickListener(this);
            tabRecommend.setOnClickListener(this);
            tabFollow.setOnClickListener(this);
        }
        updateViewPagerLayout();

        return rootView;
    }

    public void updateViewPagerLayout() {
        // Without this guard, getContext() could be null when the fragment is not attached.
        if(!isAdded()) {
            return;
        }
        boolean isLowDevice = PPQApplication.getInstance().isLowEndDevice();
        int width = ScreenUtils.getScreenWidth(getContext());
        // Only low-end devices get their layout changed here; other devices keep the layout from
        // the XML.
        if (isLowDevice) {
            //低端机
            if(!AppPrefs.isWatchFullScreen(getContext())) {
                // The pager height is set to a 9:16 portrait ratio of the screen width. For
                // example, a width of 1080 gives 1080*16/9 = 1920.
                viewPager.getLayoutParams().height = (width*16/9);
                viewPager.requestLayout();
            } else {
                // In full-screen watch mode the pager fills its parent instead.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                viewPager.setLayoutParams(lp);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isLogin = LoginManager.isLoggedIn();
        AppLogger.logDebug("HomePageFragment", " onResume isLogin ", isLogin);
        // A logged-out user cannot stay on the follow tab, so a visible home page falls back to
        // the recommend tab.
        if(!isLogin && getUserVisibleHint()) {
            selectTab(0);
        }
        PPQHomeActivity.showPlayInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.logDebug("HomePageFragment", "onPause visible ", getUserVisibleHint());
        PPQHomeActivity.hidePlayInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AppLogger.logDebug("HomePageFragment", "setUserVisibleHint ", isVisibleToUser);
        if (viewPager != null) {
            // Only the current page receives the real visibility; the other page is always told it
            // is hidden.
            if (viewPager.getCurrentItem() == 0 && recommendFragment != null) {
                recommendFragment.setUserVisibleHint(isVisibleToUser);
                followFragment.setUserVisibleHint(false);
            } else if (viewPager.getCurrentItem() == 1 && followFragment != null) {
                recommendFragment.setUserVisibleHint(false);
                followFragment.setUserVisibleHint(isVisibleToUser);
            }
        }
        if (!isVisibleToUser) {
            PPQHomeActivity.hidePlayInfo();
        } else {
            if (this.getActivity() != null) {
                StatusBarUtils.updateStatusBar(this.getActivity());
            }
            PPQHomeActivity.showPlayInfo();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_tab_recommend) {
            AppLogger.logInfo("HomePageFragment", "click homepage recommend tab");
            // Tapping the tab that is already active jumps its feed back to the first page instead
            // of switching.
            if (viewPager.getCurrentItem() == 0) {
                recommendFragment.backToFirstPage();
            } else {
                selectTab(0);
            }
        } else if (id == R.id.top_tab_follow) {
            AppLogger.logInfo("HomePageFragment", "click homepage follow tab");
            if (viewPager.getCurrentItem() == 1) {
                followFragment.backToFirstPage();
            } else {
                selectTab(1);
            }
        } else if (id == R.id.search_icon) {
            AppLogger.logInfo("HomePageFragment", "click homepage search");
            // Sends an analytics event for the search entry before opening the search page.
            new PingbackV5Sender()
                    .setType("act")
                    .setCode("20")
                    .setBlock("search_entrance")
                    .setPage("indx")
                    .send();
            PageNavigator.openSearch(getActivity());
        }
    }

    private void selectTab(int index) {
        switch (index) {
            case 0:
                viewPager.setCurrentItem(0);
                styleTab(tabRecommend, true);
                styleTab(tabFollow, false);
                break;

            case 1: {
                // Switching to the follow tab needs a logged-in user; otherwise the login flow
                // runs, and the switch happens only if the login succeeds.
                if (LoginManager.isLoggedIn()) {
                    viewPager.setCurrentItem(1);
                    styleTab(tabRecommend, false);
                    styleTab(tabFollow, true);
                } else {
                    com.velreren.papaqi.login.account.LoginManager.login(getActivity(), new com.velreren.papaqi.login.account.LoginManager.LoginCallback() {
                        @Override
                        public void onLoginResult(boolean success) {
                            if(success) {
                                viewPager.setCurrentItem(1);
                                // On this path the follow page's visibility is set here directly,
                                // not passed through setUserVisibleHint.
                                followFragment.setUserVisibleHint(true);
                                styleTab(tabRecommend, false);
                                styleTab(tabFollow, true);
                            }
                        }
                    });
                }
                break;
            }
        }
    }

    public void refreshCurrentFeed() {
        // Refreshes whichever child is marked visible, checking recommend first; if neither is
        // visible, nothing happens.
        if(recommendFragment!=null && recommendFragment.getUserVisibleHint()) {
            recommendFragment.backToFirstPage();
        } else if(followFragment!=null && followFragment.getUserVisibleHint()) {
            followFragment.backToFirstPage();
        }
    }

    private void styleTab(TextView textView, boolean checked) {
        if (checked) {
            // The selected tab is 18dp and fully opaque; the other tab is 14dp at 60% opacity.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setAlpha(1.0f);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setAlpha(0.6f);
        }
    }

    private void registerDataListeners() {
        DataEventBus.observe(new String[]{
                "go_to_recommend_page",
                "go_to_follow_page",
                "home_user_page_show",
                "home_page_page_pull_progress",
                "home_page_page_pull_refreshing",
                "home_page_page_pull_refresh_finished",
        }, this, new DataReactListener<DataReactEvent>() {
            @Override
            public void onChanged(@Nullable DataReactEvent event) {
                if (event != null) {
                    switch (event.getType()) {
                        case "go_to_recommend_page":
                            AppLogger.logDebug("HomePageFragment", "receive data type PPQ_GO_TO_RECOMMEND_PAGE");
                            selectTab(0);
                            break;

                        case "home_user_page_show":
                            // This event is subscribed to but deliberately ignored.
                            break;

                        case "go_to_follow_page":
                            AppLogger.logDebug("HomePageFragment", "receive data type PPQ_GO_TO_FOLLOW_PAGE");
                            selectTab(1);
                            break;
                        case "home_page_page_pull_progress":
                            // The event data must be an Integer pixel height; any other type fails
                            // the cast, and null fails on unboxing.
                            int height = (Integer) event.getData();
                            updatePullProgress(height);
                            break;
                        case "home_page_page_pull_refreshing":
                            // Refreshing replaces the progress bar and hint with a looping
                            // animation; the tab group keeps the offset and alpha set by the last
                            // pull.
                            pullProgressView.setVisibility(View.GONE);
                            refreshHintView.setVisibility(View.GONE);
                            refreshHintView.setTranslationY(0);
                            refreshingAnimation.setVisibility(View.VISIBLE);
                            refreshingAnimation.playAnimation();
                            refreshingAnimation.loop(true);
                            break;
                        case "home_page_page_pull_refresh_finished":
                            // Finishing restores the tab group to its resting position and opacity
                            // and stops the animation.
                            tabGroup.setTranslationY(0);
                            tabGroup.setAlpha(1);
                            refreshHintView.setVisibility(View.GONE);
                            refreshingAnimation.setVisibility(View.GONE);
                            refreshingAnimation.cancelAnimation();
                            refreshingAnimation.loop(false);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Maps a pull distance to a progress bar width and fades the tab group out and the refresh
     * hint in. For example, with maxPullHeight 180 and a screen width of 1080: a height of 90
     * gives a width of 540 and alpha 1, so the tabs are fully faded and the hint is still at 0. A
     * height of 135 gives alpha 1.5, which shows the hint at 0.5.
     */
    private void updatePullProgress(int height) {
        int width = ScreenUtils.getScreenWidth(getContext());
        if (height > maxPullHeight) {
            height = maxPullHeight;
        }
        // Pulls of 5 px or less are treated as no pull, so small jitters leave the header at rest.
        if(height <= 5) {
            height = 0;
        }
        // Multiplying before dividing keeps integer precision; a full pull always gives the full
        // screen width.
        int progressPixel = height * width / maxPullHeight;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pullProgressView.getLayoutParams();
        lp.width = progressPixel;
        AppLogger.logDebug("HomePageFragment", "realHeight = " + height + " progressWidth = " + progressPixel);
        pullProgressView.setLayoutParams(lp);
        pullProgressView.setVisibility(View.VISIBLE);
        tabGroup.setTranslationY(height);

        // Alpha reaches 1 at half of maxPullHeight. Below that point only the tabs fade; above it
        // the tabs are gone and the hint fades in.
        float alpha = height / (maxPullHeight / 2.f);
        if (alpha <= 1.0f) {
            tabGroup.setAlpha(1.f - alpha);
            refreshHintView.setAlpha(0);
        }
        if (alpha > 1.0f) {
            tabGroup.setAlpha(0);
            refreshHintView.setVisibility(View.VISIBLE);
            refreshHintView.setAlpha(alpha - 1.f);
        } else {
            refreshHintView.setAlpha(0);
        }
        AppLogger.logDebug("HomePageFragment", "alpha = " + alpha);
        refreshHintView.setTranslationY(height);
    }

}
