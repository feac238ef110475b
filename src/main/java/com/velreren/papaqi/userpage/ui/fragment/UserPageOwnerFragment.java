/*
 * Shows the logged-in user's own profile on top of the base profile screen, switching between a
 * logged-in header and a login prompt as login events arrive. resolveUid always takes the uid from
 * LoginManager, or an empty string when signed out, and refreshData does nothing while the uid is
 * empty. Each resume asks for a forced refetch, which still requires the fragment to be visible.
 * Becoming visible or having the activity created only fetches if nothing has loaded yet. Publish
 * and delete events rebuild the works count from the cached counts. The first visible showing
 * while logged in shows a one-time guide bubble anchored to the social info view.
 */
package com.velreren.papaqi.userpage.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.feedpublish.TaskFeedManager;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.view.GuideUtils;
import com.velreren.papaqi.userpage.ui.UserPageModeHelper;
import com.velreren.papaqi.userpage.ui.view.behavior.SettingButtonBehavior;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;
import org.velreren.android.video.ui.account.login2.LoginHelper;

public class UserPageOwnerFragment extends UserPageBaseFragment implements View.OnClickListener {

    public static final String TAG = UserPageOwnerFragment.class.getSimpleName();

    private RelativeLayout unloginLayout;
    private TextView loginButton;
    private ImageView settingButton;


    /**
     * 1. UNKNOWN,表示默认
     * 2. LOGIN,表示已登录
     * 3. UNLOGIN,表示未登录
     */
    private enum LoginState {
        UNKNOWN, LOGIN, UNLOGIN
    }

    /**
     * Starting as UNKNOWN means the first showLoggedInUi or showLoggedOutUi call always takes
     * effect; later calls skip repeat transitions.
     */
    private LoginState loginState = LoginState.UNKNOWN;

    public static UserPageOwnerFragment newInstance(String uid, String fromSource) {
        Bundle arg = new Bundle();
        arg.putString("key_uid", uid);
        arg.putString("key_from_source", fromSource);
        UserPageOwnerFragment fragment = new UserPageOwnerFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        AppLogger.logDebug(TAG, "setUserVisibleHint = " + isVisibleToUser);
        // The super call stores the visibility flag before fetchIfReady, so the gate sees the new
        // value.
        super.setUserVisibleHint(isVisibleToUser);
        fetchIfReady();
        if (isVisibleToUser) {
            maybeShowFocusGuide();
            DataEventBus.post(new DataReactEvent("home_user_page_show"));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLogger.logDebug(TAG, "onActivityCreated");
        // Runs after the base class has marked the activity ready, which covers a fragment that
        // was already visible.
        fetchIfReady();

    }

    @Override
    public void onResume() {
        super.onResume();

        // super.onResume sets activityReady first, so this forced fetch can pass the gate whenever
        // the fragment is visible.
        prepareFetchData(true);
        AppLogger.logInfo(TAG, "onResume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logInfo(TAG, "onCreateView");
        // Must be set before super.onCreateView, which inflates layoutRes.
        layoutRes = R.layout.user_page_owner_fragment;
        registerLoginListener();
        registerPublishListener();
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        settingButton = (ImageView) contentView.findViewById(R.id.iv_setting);
        unloginLayout = (RelativeLayout) contentView.findViewById(R.id.head_unlogin_layout);
        loginButton = (TextView) contentView.findViewById(R.id.user_page_login_button);
        settingButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        personalStatusView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        CoordinatorLayout.LayoutParams params = ((CoordinatorLayout.LayoutParams) settingButton
                .getLayoutParams());
        params.setBehavior(new SettingButtonBehavior());
        settingButton.setLayoutParams(params);
        // Reset so the call below applies its UI even when the view is recreated after a previous
        // login state.
        loginState = LoginState.UNKNOWN;
        if (LoginManager.isLoggedIn()) {
            showLoggedInUi();
        } else {
            showLoggedOutUi();
        }
        return contentView;
    }

    /**
     * Clears infoLoaded and pushes the uid to each feed page. pageAdapter must already exist, so
     * this is only valid after onCreateView.
     */
    public void updateUid(String uid) {
        this.uid = uid;
        if (socialInfoView != null) {
            socialInfoView.setUId(this.uid);
        }
        infoLoaded = false;
        for (FeedListBaseFragment l : pageAdapter.getFragments()) {
            l.setUid(uid);
        }
    }

    private void registerLoginListener() {
        DataEventBus.observe(new String[]{"ppq_logout", "ppq_login_success"}, this, new DataReactListener<DataReactEvent>() {
            @Override
            public void onChanged(@Nullable DataReactEvent dataReactEvent) {
                if (dataReactEvent != null) {
                    AppLogger.logDebug(TAG, " receive data type 2 ", dataReactEvent.getType());
                    switch (dataReactEvent.getType()) {
                        case "ppq_logout":
                            showLoggedOutUi();
                            break;
                        case "ppq_login_success":
                            showLoggedInUi();
                            break;
                    }
                }
            }
        });
    }

    private void registerPublishListener() {
        DataEventBus.observe(new String[]{"video_pub_suc", "video_feed_publish_all_success", "delete_feed_in_list"}, this, new DataReactListener<DataReactEvent>() {
            @Override
            public void onChanged(@Nullable DataReactEvent dataReactEvent) {
                if (dataReactEvent != null) {
                    AppLogger.logDebug(TAG, " receive data type2 ", dataReactEvent.getType());
                    switch (dataReactEvent.getType()) {
                        case "video_pub_suc":
                        case "video_feed_publish_all_success":
                        case "delete_feed_in_list":
                            // Reviewing feeds are added only for the user's own page while the
                            // cloud flag allows it. For example, 10 published and 3 reviewing show
                            // as 13; otherwise 10 is shown.
                            long feedCount = UserPageModeHelper.isCurrentLoginUser(uid, fromSource) && CloudControlHolder.entity.isReviewCountEnabled() ? pubCount + TaskFeedManager.getReviewingCount() : pubCount;
                            tabIndicator.setWorksCounts(feedCount, likeCount);
                            break;
                    }
                }
            }
        });
    }


    @Override
    protected void resolveUid() {
        if (LoginManager.isLoggedIn()) {
            uid = LoginManager.getUserId();
        } else {
            uid = "";
        }
        if (socialInfoView != null) {
            socialInfoView.setUId(uid);
        }
        if (pageAdapter != null) {
            pageAdapter.setUserId(uid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting:
                PageNavigator.openSettings((Context) getActivity());
                break;
            case R.id.sdv_avatar:
            case R.id.tv_personal_status:
                if (LoginManager.isLoggedIn()) {
                    // Only a logged-in user can open the account page from the avatar or the
                    // status text.
                    LoginHelper.startPhoneAccount(getActivity(), 2, false, -1);
                }
                break;
            case R.id.user_page_login_button:
                // If a login already happened elsewhere, this only syncs the header instead of
                // starting a new login.
                if (LoginManager.isLoggedIn()) {
                    showLoggedInUi();
                } else {
                    com.velreren.papaqi.login.account.LoginManager.login(getActivity(), new com.velreren.papaqi.login.account.LoginManager.LoginCallback() {
                        @Override
                        public void onLoginResult(boolean success) {
                            if (success) {
                                showLoggedInUi();
                                // Forces a fetch so the header fills right after login without
                                // waiting for a resume.
                                prepareFetchData(true);
                            } else {
                                showLoggedOutUi();
                            }
                        }
                    });
                }
                break;
        }
    }

    private void showLoggedInUi() {
        AppLogger.logDebug(TAG, "setAlreadyLoginUI");
        if (loginState != LoginState.LOGIN) {
            AppLogger.logDebug(TAG, "setAlreadyLoginUI_in");
            loginState = LoginState.LOGIN;
            unloginLayout.setVisibility(View.GONE);
            headInnerLayout.setVisibility(View.VISIBLE);
            appBarLayout.setExpanded(true);
            // Resolves the uid from the new login before any refresh uses it.
            resolveUid();
        }

    }

    private void showLoggedOutUi() {
        AppLogger.logDebug(TAG, "setUnloginUI");
        if (loginState != LoginState.UNLOGIN) {
            AppLogger.logDebug(TAG, "setUnloginUI_in");
            loginState = LoginState.UNLOGIN;
            unloginLayout.setVisibility(View.VISIBLE);
            headInnerLayout.setVisibility(View.GONE);
            // Clears the title and switches the tab indicator to its empty state, then empties the
            // uid so refreshData fetches nothing.
            setCollapsingTitle("");
            tabIndicator.showEmptyState(false);
            appBarLayout.setExpanded(true);
            updateUid("");
        }
    }

    @Override
    protected void showDefaultStatus() {
        personalStatusView.setText(R.string.ppq_user_page_personal_status_null);
    }

    @Override
    protected void onTabNumChanged(int follow, int genderMale) {

    }

    @Override
    protected void reportPingback() {
        AppLogger.logDebug(TAG, "showPagePingback");
        new PingbackV5Sender().setCategory("act").setType("22").setPage("home").setUserId(LoginManager.getUserId()).send();
    }

    @Override
    protected void refreshData() {
        AppLogger.logDebug(TAG, "refreshData");
        // An empty uid, as when signed out, skips both the info request and the feed refreshes.
        if (!TextUtils.isEmpty(uid)) {
            fetchUserInfo();
            for (FeedListBaseFragment l : pageAdapter.getFragments()) {
                l.refreshData();
            }
        }
    }

    private void maybeShowFocusGuide() {
        // The preference flag is set only when the guide is actually shown, so a signed-out user
        // can still see it after logging in.
        if (!AppPrefs.isShowedUserPageFocusGuide(PPQApplication.getInstance())) {
            //success to login
            if (LoginManager.isLoggedIn()) {
                showFocusGuide();
                AppPrefs.setShowedUserPageFocusGuide(PPQApplication.getInstance(), true);
            }
        }
    }

    private void showFocusGuide() {
        // Does nothing while the fragment is detached from its activity.
        if (getActivity() != null) {
            new GuideUtils.GuideBubbleBuilder(getActivity(), 1).showDown().setTextRes(R.string.ppq_user_page_focus_guide_text).setLeftOffset(LayoutUtils.dpToPxTyped(getActivity(), 32.0F)).setOutsideTouchable(true).setAnchor(socialInfoView.getGuideTargetView()).setAnimationStyle(3000).build();
        }
    }

}
