/*
 * Holds one user row in search results: avatar, nickname, id, intro and a follow button. The item
 * view's tag must hold the user id string: a row click opens that user, follow requests send it,
 * and the broadcast event parses it as a long. A row click logs a pingback built from the
 * setUserInfo fields and opens the user page. The follow button follows or unfollows through
 * UserPageApi, logging in first when needed, then updates the button and posts a fol_or event with
 * the user id and the new status.
 */
package com.velreren.papaqi.search.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.userpage.api.UserPageApi;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.NumberUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.ToastUtils;

public class SearchUserViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView avatarView;
    public TextView nicknameView;
    public TextView userIdView;
    public TextView introView;
    public ImageView followButton;
    /**
     * Status shown by the button image: 1 shows the follow image, and toggleFollow treats it as
     * not followed; 2 and 3 show the two following images.
     */
    int followStatus;
    public Context context;

    public static final String TAG = SearchUserViewHolder.class.getSimpleName();

    /**
     * Read only by the row-click pingback, as its query and filter number.
     */
    private String userId;
    private int source;


    public void setUserInfo(String userId, int source) {
        this.userId = userId;
        this.source = source;
    }

    public SearchUserViewHolder(final View itemView, final Context context) {
        super(itemView);
        this.context = context;
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.search_user_icon);
        nicknameView = (TextView) itemView.findViewById(R.id.search_user_nickname);
        userIdView = (TextView) itemView.findViewById(R.id.search_user_idStr);
        introView = (TextView) itemView.findViewById(R.id.search_user_selfIntro);
        followButton = (ImageView) itemView.findViewById(R.id.search_user_follow_status);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PingbackV5Sender().setBusiness("act")
                        .setType("20")
                        .setRseat("search_rslt")
                        .setRpage("search_all")
                        .setQuery(userId)
                        .setFltrNumber(String.valueOf(source))
                        .setSearchType("user")
                        .setVideoType(String.valueOf((String) itemView.getTag()))
                        .report();

                // Opens the page for the user id in the tag, not the one in the userId field.
                PageNavigator.openUserPage(context, false, (String) itemView.getTag(), "from_source_search_user_page");
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When logged out, a login flow runs first, and the toggle happens only if it
                // reports success; a false result leaves the state unchanged.
                if (LoginManager.isLoggedIn()) {
                    toggleFollow();
                } else {
                    com.velreren.papaqi.login.account.LoginManager.login(context, new com.velreren.papaqi.login.account.LoginManager.LoginCallback() {
                        @Override
                        public void onLoginResult(boolean success) {
                            if (success) {
                                toggleFollow();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Values other than 1 to 3 are stored but keep the current image.
     */
    public void setFollowStatus(int status) {
        followStatus = status;
        switch (status) {
            case 1:
                followButton.setBackgroundResource(R.drawable.src_assets_pprn_btn_follow);
                break;
            case 2:
                followButton.setBackgroundResource(R.drawable.src_assets_pprn_btn_following);
                break;
            case 3:
                followButton.setBackgroundResource(R.drawable.src_assets_pprn_btn_following_both);
                break;
        }
    }

    /**
     * Any status except 1, including the default 0 before setFollowStatus is called, counts as
     * followed and leads to unfollow.
     */
    protected void toggleFollow() {
        if (followStatus == 1) {
            follow();
        } else {
            unfollow();
        }
    }

    protected void follow() {
        UserPageApi.follow((String) itemView.getTag(), TAG, new org.velreren.net.callback.ResponseCallback<ResponseEntity<Integer>>() {
            @Override
            public void onResponse(ResponseEntity<Integer> response) {
                AppLogger.logDebug(TAG, "doFollowRequest onResponse");
                if (response != null && response.isSuccess()) {
                    // The integer the server returns becomes the new status, which picks the
                    // button image.
                    setFollowStatus(response.getData());
                    org.teldetix.datareact.DataReactEvent event = new org.teldetix.datareact.DataReactEvent<long[]>("fol_or");
                    // Listeners for fol_or receive the user id parsed to a long and the new
                    // status, for example {12345, 2} after the server returns 2.
                    event.setData(new long[]{NumberUtils.parseLong((String) itemView.getTag()), response.getData()});
                    org.teldetix.datareact.DataEventBus.post(event);
                } else {
                    // A null or unsuccessful response shows the same failure toast as a network
                    // error.
                    ToastUtils.showToastById(context, R.string.ppq_interact_do_follow_failed, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onErrorResponse(org.velreren.net.error.NetworkFailure error) {
                ToastUtils.showToastById(context, R.string.ppq_interact_do_follow_failed, Toast.LENGTH_SHORT);
                AppLogger.logDebug(TAG, "doFollowRequest onErrorResponse");
            }
        });
    }

    protected void unfollow() {
        // The unfollow click is logged before the request, so it is recorded even when the request
        // fails.
        new PingbackV5Sender().setBusiness("act")
                .setType("20")
                .setRseat("btn_unfllw")
                .setRpage("uhome")
                .report();
        UserPageApi.unfollow((String) itemView.getTag(), TAG, new org.velreren.net.callback.ResponseCallback<ResponseEntity<String>>() {
            @Override
            public void onResponse(ResponseEntity<String> response) {
                AppLogger.logDebug(TAG, "cancelFollowRequest onResponse");
                if (response != null && response.isSuccess()) {
                    // The unfollow response carries no status, so the row goes back to 1, the
                    // follow image, and the event carries 1.
                    setFollowStatus(1);
                    org.teldetix.datareact.DataReactEvent event = new org.teldetix.datareact.DataReactEvent<long[]>("fol_or");
                    event.setData(new long[]{NumberUtils.parseLong((String) itemView.getTag()), 1});
                    org.teldetix.datareact.DataEventBus.post(event);
                } else {
                    ToastUtils.showToastById(context, R.string.ppq_interact_do_cancel_follow_failed, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onErrorResponse(org.velreren.net.error.NetworkFailure error) {
                ToastUtils.showToastById(context, R.string.ppq_interact_do_cancel_follow_failed, Toast.LENGTH_SHORT);
                AppLogger.logDebug(TAG, "cancelFollowRequest onErrorResponse");
            }
        });
    }
}
