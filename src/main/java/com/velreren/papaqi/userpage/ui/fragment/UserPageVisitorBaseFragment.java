/*
 * Backs the visitor view of a user page. It loads the visitor layout through the parent's
 * onCreateView and wires up the follow, avatar and back buttons. A follow click toggles at once
 * for a logged-in user. Otherwise it first runs the account login flow and toggles only if login
 * succeeds. toggleFollow chooses follow or unfollow from the button's selected state. Each request
 * reports a pingback and, on success, posts a "fol_or" event carrying {uid, state} and adjusts the
 * follower count locally. The response handlers never touch the button; it is redrawn by the
 * "fol_or" listener registered in registerDataListeners and by onTabNumChanged. onDestroy cancels
 * pending requests by tag, and subclasses must supply resolveUid and refreshData.
 */
package com.velreren.papaqi.userpage.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.activity.FeedListActivity;
import com.velreren.papaqi.userpage.api.UserPageApi;
import com.velreren.papaqi.userpage.ui.UserPageModeHelper;
import com.velreren.papaqi.userpage.ui.view.FollowButtonView;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FragmentUtils;
import com.velreren.papaqi.utils.NumberUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.ToastUtils;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;
import org.velreren.net.RequestManager;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

public abstract class UserPageVisitorBaseFragment extends UserPageBaseFragment {
    /**
     * Also used as the request tag for UserPageApi calls, so RequestManager.cancelAll(TAG) in
     * onDestroy can find them. Methods in this class keep using this field even when a subclass
     * declares its own TAG.
     */
    public static final String TAG = UserPageVisitorBaseFragment.class.getSimpleName();

    /**
     * Looked up in onCreateView. Its selected state is what toggleFollow uses to decide between
     * following and unfollowing.
     */
    protected FollowButtonView followButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logInfo(TAG, "onCreateView");
        // Set before the super call, because the follow and back buttons below are looked up in
        // the root view that call returns.
        layoutRes = R.layout.user_page_visitor_fragment;
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        followButton = (FollowButtonView) rootView.findViewById(R.id.user_page_follow_button);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two different LoginManager classes are used here: this one only checks login
                // state, and the fully qualified one below runs the interactive login.
                if (LoginManager.isLoggedIn()) {
                    toggleFollow();
                } else {
                    com.velreren.papaqi.login.account.LoginManager.login(getActivity(), new com.velreren.papaqi.login.account.LoginManager.LoginCallback() {
                        @Override
                        public void onLoginResult(boolean success) {
                            // A failed or cancelled login leaves the follow state untouched and
                            // sends no request.
                            if (success) {
                                toggleFollow();
                            }
                        }
                    });
                }
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // avatarUrl is a field from the parent fragment.
                PageNavigator.openAvatarDetail(getActivity(), avatarUrl);
            }
        });

        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back action depends on the host activity. PPQHomeActivity collapses its
                // reveal, FeedListActivity scrolls back, and any other host is finished.
                Activity activity = FragmentUtils.findActivity(UserPageVisitorBaseFragment.this);
                if (activity instanceof PPQHomeActivity) {
                    ((PPQHomeActivity) activity).toggleReveal(false);
                } else if (activity instanceof FeedListActivity) {
                    ((FeedListActivity) activity).handleScrollBack(false);
                } else {
                    getActivity().finish();
                }
            }
        });
        // Only other users' pages show the button. It starts in the unfollowed look until
        // onTabNumChanged or a "fol_or" event supplies the real state.
        if (!UserPageModeHelper.isCurrentLoginUser(uid, fromSource)) {
            followButton.setVisibility(View.VISIBLE);
            followButton.showUnfollowedState();
        } else {
            followButton.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * A selected button means the user already follows this uid, so the click unfollows.
     */
    protected void toggleFollow() {
        if (followButton.getFollowButtonSelect()) {
            cancelFollow();
        } else {
            doFollow();
        }
    }

    protected void doFollow() {
        // The pingback is sent before the request, so it is counted whether or not the request
        // succeeds.
        new PingbackV5Sender().setBusiness("act").setType("20")
                .setRseat("btn_fllw").setRpage("uhome").report();
        UserPageApi.follow(uid, TAG, new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                // Raw cast of the network payload. handleFollowResponse then treats the entity's
                // data as an Integer follow state.
                handleFollowResponse((ResponseEntity) data);
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                // A network failure shows the same toast as a response that is null or not
                // successful.
                ToastUtils.showToastById(getContext(), R.string.ppq_interact_do_follow_failed, Toast.LENGTH_SHORT);
                AppLogger.logDebug(TAG, "doFollowRequest onErrorResponse");
            }

            public void handleFollowResponse(ResponseEntity<Integer> data) {
                AppLogger.logDebug(TAG, "doFollowRequest onResponse");
                if (data != null && data.isSuccess()) {
                    DataReactEvent event = new DataReactEvent("fol_or");
                    // Event payload is {target uid, follow state from the server}; for example,
                    // uid "123" with data 2 gives {123, 2}. The Integer is unboxed into the long
                    // array.
                    event.setData(new long[]{NumberUtils.parseLong(uid), data.getData()});
                    DataEventBus.post(event);
                    // The count is adjusted locally rather than fetched again.
                    socialInfoView.increaseFollowerCount();
                } else {
                    ToastUtils.showToastById(getContext(), R.string.ppq_interact_do_follow_failed, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    protected void cancelFollow() {
        new PingbackV5Sender().setBusiness("act").setType("20")
                .setRseat("btn_unfllw").setRpage("uhome").report();
        UserPageApi.unfollow(uid, TAG, new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                handleCancelResponse((ResponseEntity) data);
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                ToastUtils.showToastById(getContext(), R.string.ppq_interact_do_cancel_follow_failed, Toast.LENGTH_SHORT);
                AppLogger.logDebug(TAG, "cancelFollowRequest onErrorResponse");
            }

            public void handleCancelResponse(ResponseEntity<String> data) {
                AppLogger.logDebug(TAG, "cancelFollowRequest onResponse");
                if (data != null && data.isSuccess()) {
                    DataReactEvent event = new DataReactEvent("fol_or");
                    // Unfollow has no state in its response, so a fixed value of 1 is posted as
                    // the second element and passed to updateFollowState by the listener.
                    event.setData(new long[]{NumberUtils.parseLong(uid), 1});
                    DataEventBus.post(event);
                    socialInfoView.decreaseFollowerCount();
                } else {
                    ToastUtils.showToastById(getContext(), R.string.ppq_interact_do_cancel_follow_failed, Toast.LENGTH_SHORT);
                }
            }
        });
    }


    @Override
    protected void showDefaultStatus() {
        // Visitor wording for the personal status line when no status text is shown.
        personalStatusView.setText(R.string.ppq_user_page_personal_status_visitor);
    }

    @Override
    protected void onTabNumChanged(int num1, int num2) {
        // Visibility is decided again here from login state and uid alone, without the fromSource
        // check that onCreateView uses. num1 and num2 go straight to updateFollowState.
        if (!LoginManager.isLoggedIn() || !LoginManager.getCurrentUid().equals(uid)) {
            followButton.setVisibility(View.VISIBLE);
            if (followButton != null) {
                followButton.updateFollowState(num1, num2);
            }
        } else {
            followButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void reportPingback() {
        AppLogger.logDebug(TAG, "showPagePingback");
        // Page-view pingback for rpage "uhome".
        new PingbackV5Sender().setBusiness("act").setType("22").setRpage("uhome").report();
    }

    @Override
    protected void registerDataListeners() {
        // super runs first so listeners registered by the parent stay in place alongside this one.
        super.registerDataListeners();

        DataEventBus.register(new String[]{"fol_or"},
                this, new DataReactListener<DataReactEvent>() {
                    @Override
                    public void onChanged(@Nullable DataReactEvent event) {
                        if (event != null) {
                            AppLogger.logDebug(TAG, " receive data type ", event.getType());
                            switch (event.getType()) {
                                case "fol_or":
                                    // data is {uid, follow state}
                                    long[] response = (long[]) event.getData();
                                    // The state is narrowed to int. The uid is matched by its
                                    // decimal text, so {123, 2} updates the button only when uid
                                    // equals "123"; events for other users are ignored.
                                    int resp = (int) response[1];
                                    if (uid.equals("" + response[0])) {
                                        // userLevel comes from the parent and is passed as the
                                        // second argument.
                                        followButton.updateFollowState(resp, userLevel);
                                    }
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any follow or unfollow requests still pending under this class's TAG.
        RequestManager.getInstance().cancelAll(TAG);
    }

    /**
     * Re-declared abstract so every concrete visitor page must supply it.
     */
    @Override
    protected abstract void resolveUid();

    @Override
    protected abstract void refreshData();

}
