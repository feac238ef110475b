/*
 * Shows a user's following, follower and like counts, and opens the following or follower list
 * when those blocks are tapped. Each count setter shows the formatted number when the count is
 * zero or more, and a no-data image otherwise. Only the follower count is kept in a field, so
 * increaseFollowerCount and decreaseFollowerCount can adjust the last shown value. Taps read the
 * user ids and the canClick flag at tap time, so setUserIds, setUId and setCanClick take effect
 * for the next tap.
 */
package com.velreren.papaqi.userpage.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.userpage.ui.UserPageModeHelper;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.StringUtils;

public class SocialInteractionInfoView extends LinearLayout {

    private Context context;

    private LinearLayout followingLayout;
    private LinearLayout followerLayout;
    private TextView likeNumText;
    private TextView followerNumText;
    private TextView followingNumText;
    private ImageView likeNoDataImage;
    private ImageView followerNoDataImage;
    private ImageView followingNoDataImage;

    /**
     * uId is the profile being shown and loginUId the signed-in user. Comparing them decides
     * whether a tap reports the home or uhome page and which list mode opens.
     */
    private String uId;
    private String loginUId;
    /**
     * It starts at -1, the no-data value, so an increase before any setFollowerCount shows 0 and a
     * decrease shows the placeholder image.
     */
    private long followerCount = -1;
    private boolean canClick = true;

    public SocialInteractionInfoView(Context context) {
        super(context);
        init(context);
    }

    public SocialInteractionInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SocialInteractionInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.userpage_social_interaction_info_layout, this);
        this.context = context;

        likeNumText = (TextView) findViewById(R.id.tv_like_num);
        followerNumText = (TextView) findViewById(R.id.tv_follower_num);
        followingNumText = (TextView) findViewById(R.id.tv_following_num);
        likeNoDataImage = (ImageView) findViewById(R.id.iv_like_count_no_data);
        followerNoDataImage = (ImageView) findViewById(R.id.iv_follower_count_no_data);
        followingNoDataImage = (ImageView) findViewById(R.id.iv_following_count_no_data);
        followerLayout = (LinearLayout) findViewById(R.id.ll_follower);
        followingLayout = (LinearLayout) findViewById(R.id.ll_following_count);
        followerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When canClick is false, the tap is dropped with no report and no navigation.
                if (canClick) {
                    // Your own profile reports page home and opens mode 3; another user's profile
                    // reports uhome and opens mode 2. The cast needs the inflating context to be
                    // an Activity, otherwise the tap throws ClassCastException.
                    if (UserPageModeHelper.isCurrentLoginUser(uId, loginUId)) {
                        new PingbackV5Sender().setBusiness("act").setType("20").setRseat("fllwer_list").setRpage("home").report();
                        PageNavigator.openRNAttentionList((Activity) context, uId, 3);
                    } else {
                        new PingbackV5Sender().setBusiness("act").setType("20").setRseat("fllwer_list").setRpage("uhome").report();
                        PageNavigator.openRNAttentionList((Activity) context, uId, 2);
                    }
                }
            }
        });

        followingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick) {
                    if (UserPageModeHelper.isCurrentLoginUser(uId, loginUId)) {
                        // This uses the same split as the follower block, with rseat fllw_list and
                        // list mode 1 for your own profile and 0 otherwise.
                        new PingbackV5Sender().setBusiness("act").setType("20").setRseat("fllw_list").setRpage("home").report();
                        PageNavigator.openRNAttentionList((Activity) context, uId, 1);
                    } else {
                        new PingbackV5Sender().setBusiness("act").setType("20").setRseat("fllw_list").setRpage("uhome").report();
                        PageNavigator.openRNAttentionList((Activity) context, uId, 0);
                    }
                }
            }
        });
    }

    public void setUserIds(String uid, String loginUId) {
        this.uId = uid;
        this.loginUId = loginUId;
    }

    /**
     * Each count goes through its own setter, so a negative value in any argument shows only that
     * block's no-data image.
     */
    public void setCounts(long followingCount, long followerCount, long likeCount) {
        setFollowingCount(followingCount);
        setFollowerCount(followerCount);
        setLikeCount(likeCount);
    }

    public void setLikeCount(long likeCount) {

        // Zero is a real count and is shown as text; only negative values mean no data.
        if (likeCount >= 0) {
            likeNumText.setText(StringUtils.formatCount(likeCount));
            likeNumText.setVisibility(VISIBLE);
            likeNoDataImage.setVisibility(GONE);
        } else {
            likeNumText.setVisibility(GONE);
            likeNoDataImage.setVisibility(VISIBLE);
        }
    }

    public void setFollowerCount(long followerCount) {
        // The value is stored before the check, so a later increase or decrease starts from it,
        // even when it is negative.
        this.followerCount = followerCount;
        if (this.followerCount >= 0) {
            followerNumText.setText(StringUtils.formatCount(this.followerCount));
            followerNumText.setVisibility(VISIBLE);
            followerNoDataImage.setVisibility(GONE);
        } else {
            followerNumText.setVisibility(GONE);
            followerNoDataImage.setVisibility(VISIBLE);
        }
    }

    public void increaseFollowerCount() {
        // The new value goes straight through setFollowerCount; for example, 99 becomes 100 and is
        // formatted again.
        setFollowerCount(this.followerCount + 1);
    }

    public void decreaseFollowerCount() {
        // From 0 this gives -1, which replaces the number with the no-data image instead of
        // showing a negative count.
        setFollowerCount(this.followerCount - 1);
    }

    public void setFollowingCount(long followingCount) {
        if (followingCount >= 0) {
            followingNumText.setText(StringUtils.formatCount(followingCount));
            followingNumText.setVisibility(VISIBLE);
            followingNoDataImage.setVisibility(GONE);
        } else {
            followingNumText.setVisibility(GONE);
            followingNoDataImage.setVisibility(VISIBLE);
        }
    }

    /**
     * This changes only the shown user; loginUId keeps the value from setUserIds.
     */
    public void setUId(String uId) {
        this.uId = uId;
    }

    public void setCanClick(boolean canClick) {
        // This flag gates both list taps; the counts still update while taps are off.
        this.canClick = canClick;
    }

    /**
     * 返回关注数量的viewParent，供新手引导用
     */
    public LinearLayout getGuideTargetView() {
        return followingLayout;
    }
}
