/*
 * Side panel for one feed item that shows the author avatar, a follow button, a like button with
 * its count, share and comment controls, and a material cover, all filled from a FeedDetailEntity
 * passed to bind. A like tap changes the icon and count at once, then queues a Handler message 500
 * ms later; only that message sends the like or unlike request, and a failure rolls back from the
 * count captured when it was queued. A follow tap plays its animation and marks the button as
 * followed right away, and reverts both if the request fails. The click handlers and playShareHint
 * read feedDetail, so bind must run first. setTag supplies the source tag that share and the
 * recommend check read.
 */
package com.velreren.papaqi.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.api.EntityApi;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.MaterialRes;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.statistics.a.PingbackBuilder;
import com.velreren.papaqi.share.ui.dialog.FeedSharePanel;
import com.velreren.papaqi.ui.activity.FeedListActivity;
import com.velreren.papaqi.userpage.api.UserPageApi;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FragmentUtils;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.NumberUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.ScreenUtils;
import com.velreren.papaqi.utils.StringUtils;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.videoeditor.dao.FeedDao;
import com.velreren.papaqi.login.LoginManager;

import java.util.LinkedList;
import java.util.Queue;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.basecore.thread.ThreadUtils;
import org.velreren.net.error.NetworkFailure;

public class VideoInteractView extends RelativeLayout {

    /**
     * Entity set by bind; the like and follow paths change its like flag, like count and follow
     * value in place.
     */
    private FeedDetailEntity feedDetail;
    private SimpleDraweeView avatarView;
    private LottieAnimationView followStatusView;
    private LottieAnimationView likeStatusView;
    private TextView likeNumView;
    private ImageView shareImage;
    private TextView shareText;
    private ImageView commentImage;
    private TextView commentText;
    /**
     * Both animators drive the same Lottie asset: likeAnimator plays progress 0 to 0.75 and
     * unlikeAnimator plays 0.75 to 1, so a resting frame of 0.75 means liked and 1 means not
     * liked.
     */
    private ValueAnimator likeAnimator, unlikeAnimator;
    private HoleSimpleDraweeView materialCover;
    private Context context;
    /**
     * Overlay hearts already added to a fullscreen parent; the head is reused when it is idle, and
     * every shown view goes back to the tail.
     */
    private Queue<LottieAnimationView> fullscreenLikeViews = new LinkedList<>();
    /**
     * Time of the last accepted comment-panel tap; taps less than 500 ms after it are ignored.
     */
    private long lastLikeClickTime = 0L;
    private String sourceTag;
    /**
     * A single set is kept so that stopShareHint can cancel whatever playShareHint started.
     */
    private AnimatorSet shareAnimatorSet = new AnimatorSet();
    /**
     * Runs the delayed message queued after a like toggle. It sends a request only when the
     * button's selected state differs from feedDetail.isLike(), and it first sets the flag to
     * match. If a user taps twice within 500 ms and ends where they started, nothing is sent. The
     * Handler binds to the Looper of the thread that constructs the view.
     */
    private final Handler likeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            AppLogger.logDebug("VideoInteractView", "handleMessage");
            if (msg.getData() != null && likeStatusView.isSelected() != feedDetail.isLike()) {
                if (likeStatusView.isSelected()) {
                    feedDetail.setLike(true);
                    // currentNum is the count after the optimistic +1 or -1; the failure paths
                    // roll back from it.
                    sendLikeRequest(feedDetail.getFeedId(), feedDetail.getUid(), msg.getData().getLong("currentNum"));
                } else {
                    feedDetail.setLike(false);
                    sendCancelLikeRequest(feedDetail.getFeedId(), feedDetail.getUid(), msg.getData().getLong("currentNum"));
                }
            }
            return false;
        }
    });

    public VideoInteractView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoInteractView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoInteractView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * This overloads View.setTag(Object) and is chosen only for a String-typed argument. It stores
     * the source tag used for pingbacks and the share panel, not a View tag.
     */
    public void setTag(String tag) {
        sourceTag = tag;
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with this as the root attaches the layout's children directly to this view.
        View interactView = LayoutInflater.from(context).inflate(R.layout.ppq_video_interact_layout, this);
        avatarView = (SimpleDraweeView) interactView.findViewById(R.id.head_icon);
        followStatusView = (LottieAnimationView) interactView.findViewById(R.id.follow_status);
        likeStatusView = (LottieAnimationView) interactView.findViewById(R.id.like_status);
        likeNumView = (TextView) interactView.findViewById(R.id.like_num);
        shareImage = (ImageView) interactView.findViewById(R.id.share_image);
        shareText = (TextView) interactView.findViewById(R.id.share_text);
        commentImage = (ImageView) interactView.findViewById(R.id.comment_image);
        commentText = (TextView) interactView.findViewById(R.id.comment_text);



        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the author's page only when the host is one of the two known activities;
                // the pingback below is sent in every case.
                Activity activity = FragmentUtils.findActivity((Object) VideoInteractView.this.context);
                if (activity instanceof PPQHomeActivity) {
                    ((PPQHomeActivity) activity).openUserPage(true);
                } else if (activity instanceof FeedListActivity) {
                    ((FeedListActivity) activity).openUserPage(true);
                }

                PingbackV5Sender.getInstance()
                        .setType("act")
                        .setEventId("20")
                        .setRseat("vcard_avtr")
                        .send();

            }
        });

        followStatusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowClick();
            }
        });
        // Once the follow animation finishes, the button stays on its last frame and is hidden; a
        // followed state is shown by the button being gone.
        followStatusView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                followStatusView.setProgress(1.0F);
                followStatusView.setVisibility(GONE);
            }
        });

        likeStatusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClick();
            }
        });

        likeStatusView.setImageAssetsFolder("interact_like_and_cancel");
        likeStatusView.setAnimation("interact_like_and_cancel.json");

        likeNumView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onLikeClick();
            }
        });

        shareImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        shareText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        likeAnimator = ValueAnimator.ofFloat(0F, 0.75F).setDuration(1000);
        likeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                likeStatusView.setProgress((Float) valueAnimator.getAnimatedValue());
            }
        });

        unlikeAnimator = ValueAnimator.ofFloat(0.75F, 1F).setDuration(500);
        unlikeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                likeStatusView.setProgress((Float) valueAnimator.getAnimatedValue());
            }
        });

        OnClickListener clickCommentPanelListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                // Throttles the comment panel to one open per 500 ms.
                if (currentTime - lastLikeClickTime >= 500) {
                    lastLikeClickTime = currentTime;
                    DataReactEvent event = new DataReactEvent<>("show_comment_panel");
                    event.setData(feedDetail);
                    event.setId(sourceTag);
                    DataEventBus.post(event);

                    PingbackBuilder sendPingback = PingbackV5Sender.getInstance()
                            .setType("act")
                            .setEventId("20")
                            .setRseat("vcard_cmnt")
                            .setBlock("vcard");

                    // The recommend index is attached only when the source tag is "indx_rec".
                    if(isIndexRecommend()){
                        sendPingback.setRecommendIndex(feedDetail.getRecommendIndex());
                    }

                    sendPingback.send();
                }
            }
        };
        commentImage.setOnClickListener(clickCommentPanelListener);
        commentText.setOnClickListener(clickCommentPanelListener);

        // Looked up on this view because the material cover is part of the layout inflated above.
        materialCover = (HoleSimpleDraweeView) findViewById(R.id.material_cover);
        materialCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialRes material = feedDetail.getMaterialRes();
                if (material != null) {
                    PingbackV5Sender.getInstance()
                            .setType("act")
                            .setEventId("20")
                            .setRseat("vcard_mat")
                            .setMaterialId(material.getResourceId())
                            .send();
                    if (VideoInteractView.this.context instanceof Activity) {
                        PageNavigator.openMaterialWorksLibraryFromPage(
                                (Activity) VideoInteractView.this.context, material.getResourceId(), "from_feed");
                    }
                }
            }
        });
        // The cover's corners are clipped through a ClipOutlineProvider built with 5 dp converted
        // to pixels.
        materialCover.setOutlineProvider(new ClipOutlineProvider(ScreenUtils.dpToPx(getContext(), 5)));
        materialCover.setClipToOutline(true);

    }

    /**
     * Keeps the button's selected flag equal to the followed state. The view is changed only when
     * the two differ, so a bind with the same state leaves it alone. On the user's own feed the
     * button is always hidden and marked as followed, whatever value is passed in.
     */
    private void setFollowStatus(boolean followed) {
        if (feedDetail.getUid() == NumberUtils.parseLong(LoginManager.getUid())) {
            // 本人
            followStatusView.setProgress(1.0F);
            followStatusView.setVisibility(GONE);
            followStatusView.setSelected(true);
            return;
        }


        boolean followStateChanged = followed != followStatusView.isSelected();
        if (followStateChanged) {
            if (followed) {
                followStatusView.setProgress(1.0F);
                followStatusView.setVisibility(GONE);
                followStatusView.setSelected(true);
            } else {
                followStatusView.setProgress(0.0F);
                followStatusView.setVisibility(VISIBLE);
                followStatusView.setSelected(false);
            }
        }
    }

    /**
     * sourceTag must have been set through setTag(String); a null tag makes equals throw
     * NullPointerException.
     */
    private boolean isIndexRecommend() {
        return sourceTag.equals("indx_rec");
    }

    /**
     * Cancels both animators first so that a running animation does not overwrite the resting
     * frame set below.
     */
    private void setLikeStatus(boolean isLike) {
        AppLogger.logDebug("VideoInteractView", "setLikeStatus");
        likeStatusView.setSelected(isLike);

        likeAnimator.cancel();
        unlikeAnimator.cancel();

        if (isLike) {
            likeStatusView.setProgress(0.75F);
        } else {
            likeStatusView.setProgress(1F);
        }

    }

    private void setLikeNum(long likeNum) {
        // A count of zero shows the label string rather than "0".
        if (likeNum == 0L) {
            likeNumView.setText(context.getString(R.string.ppq_like));
        } else {
            likeNumView.setText(StringUtils.formatCount(likeNum));
        }
    }

    private void setCommentNum(long commentNum) {
        if (commentNum == 0L) {
            commentText.setText(context.getString(R.string.ppq_comment));
        } else {
            commentText.setText(StringUtils.formatCount(commentNum));
        }
    }

    public void bind(FeedDetailEntity feedDetailEntity) {
        feedDetail = feedDetailEntity;

        FrescoLoader.loadImage((DraweeView) avatarView, feedDetail.getUserIcon());
        MaterialRes materialRes = feedDetail.getMaterialRes();
        if (materialRes != null && !TextUtils.isEmpty(materialRes.getResourceText())) {
            FrescoLoader.loadImage((DraweeView) materialCover, materialRes.getResourceText());
        }

        // The cover is visible only when a material exists and its resource text is non-empty,
        // which is the same test used for loading it above.
        if (materialRes != null && (materialRes == null || !TextUtils.isEmpty(materialRes.getResourceText()))) {
            materialCover.setVisibility(VISIBLE);
        } else {
            materialCover.setVisibility(GONE);
        }

        // Any follow value of 1 or more counts as followed.
        setFollowStatus(feedDetail.getFollow() >= 1);
        setLikeStatus(feedDetail.isLike());
        setLikeNum(feedDetail.getLikeCount());
        setCommentNum(feedDetail.getCommentCount());

        // On the logged-in user's own feed the share text is hidden, the icon gets a different
        // background, and its bottom margin becomes 8 dp. The cast requires the share image's
        // parent in the layout to be a LinearLayout.
        if(LoginManager.isLogin() && feedDetail.getUid() == NumberUtils.parseLong(LoginManager.getUid())){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shareImage.getLayoutParams();
            layoutParams.setMargins(0,0,0, LayoutUtils.dpToPx(context,8));
            shareImage.setLayoutParams(layoutParams);
            shareImage.setBackground(context.getResources().getDrawable(R.drawable.ppq_share_icon_bg));
            shareText.setVisibility(GONE);
        } else {
            shareImage.setBackground(context.getResources().getDrawable(R.drawable.ppq_share_icon_selector));
            shareText.setVisibility(VISIBLE);
        }

    }

    /**
     * Pulses the share icon only on other users' feeds, or when no one is logged in.
     */
    public void playShareHint(){
        if(!LoginManager.isLogin() || feedDetail.getUid() != NumberUtils.parseLong(LoginManager.getUid())) {
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(shareImage, "scaleX", 1.0F, 0.75F, 1.0F);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(shareImage, "scaleY", 1.0F, 0.75F, 1.0F);
            // The set's duration applies to each child, so one shrink-and-grow cycle of scale 1 →
            // 0.75 → 1 takes 2000 ms. A repeat count of 2 gives three cycles, about 6 s in all.
            shareAnimatorSet.setDuration(2000L);
            animator2.setRepeatCount(2);
            animator3.setRepeatCount(2);
            shareAnimatorSet.play(animator2).with(animator3);
            shareAnimatorSet.start();
        }
    }

    public void stopShareHint(){
        shareAnimatorSet.cancel();
    }

    /**
     * The pingback is sent on every tap. The follow itself runs at once if the user is logged in,
     * or only after a successful login; that path casts the context to Activity.
     */
    private void onFollowClick() {
        AppLogger.logDebug("VideoInteractView", "clickToFollow");

        PingbackV5Sender.getInstance()
                .setType("act")
                .setEventId("20")
                .setRseat("btn_fllw")
                .setBlock("vcard")
                .send();

        if (LoginManager.isLogin()) {
            follow();
        } else {
            com.velreren.papaqi.login.account.LoginManager.login((Activity) context, new com.velreren.papaqi.login.account.LoginManager.LoginCallback() {
                @Override
                public void onLoginResult(boolean loginSuccess) {
                    if (loginSuccess) {
                        follow();
                    }
                }
            });
        }
    }

    private void follow() {
        // Taps are ignored while the follow animation is running, so one follow cannot be sent
        // twice in a row.
        if (followStatusView.isAnimating()) {
            return;
        }

        // Optimistic update: the animation starts and the button is marked followed before the
        // server answers; the end listener set in init then hides it.
        followStatusView.setProgress(0F);
        followStatusView.setVisibility(VISIBLE);
        followStatusView.playAnimation();
        followStatusView.setSelected(true);

        UserPageApi.follow(String.valueOf(feedDetail.getUid()), "VideoInteractView",
                new ResponseCallback<ResponseEntity<Integer>>() {
                    @Override
                    public void onResponse(ResponseEntity<Integer> response) {
                        if (!response.isSuccess()) {
                            // 追加失败，关注信息恢复
                            followStatusView.cancelAnimation();
                            followStatusView.setProgress(0F);
                            followStatusView.setVisibility(VISIBLE);
                            followStatusView.setSelected(false);
                            // The failure toast appears only when some part of this view is on
                            // screen.
                            if (isLocalVisible()) {
                                ToastUtils.showToastById(context, R.string.ppq_interact_do_follow_failed, Toast.LENGTH_SHORT);
                            }
                        } else {
                            // On success the entity stores the response value minus one, and a
                            // "fol_or" event carries the author uid and the raw response value.
                            feedDetail.setFollow(response.getData() - 1);
                            DataReactEvent event = new DataReactEvent<>("fol_or");
                            event.setData(new long[]{feedDetail.getUid(), response.getData()});
                            DataEventBus.dispatch(event);
                        }
                    }

                    @Override
                    public void onErrorResponse(NetworkFailure error) {
                        // 追加失败，关注信息恢复
                        followStatusView.cancelAnimation();
                        followStatusView.setProgress(0F);
                        followStatusView.setVisibility(VISIBLE);
                        followStatusView.setSelected(false);
                        if (isLocalVisible()) {
                            ToastUtils.showToastById(context, R.string.ppq_interact_do_follow_failed, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    private void onLikeClick() {
        AppLogger.logDebug("VideoInteractView", "clickToLikeOrCancle");
        // The pingback depends on the state before the toggle. An unlike always carries the
        // recommend index, while a like carries it only for the index-recommend source.
        if (likeStatusView.isSelected()) {
            PingbackV5Sender.getInstance()
                    .setType("act")
                    .setEventId("20")
                    .setRseat("btn_unlike")
                    .setRecommendIndex(feedDetail.getRecommendIndex())
                    .send();
        } else {
            PingbackBuilder sendPingback = PingbackV5Sender.getInstance()
                    .setType("act")
                    .setEventId("20")
                    .setRseat("btn_like")
                    .setClickType("click");

            if (isIndexRecommend()) {
                sendPingback.setRecommendIndex(feedDetail.getRecommendIndex());
            }

            sendPingback.send();
        }
        if (LoginManager.isLogin()) {
            toggleLike();
        } else {
            com.velreren.papaqi.login.account.LoginManager.login((Activity) context, new com.velreren.papaqi.login.account.LoginManager.LoginCallback() {
                @Override
                public void onLoginResult(boolean loginSuccess) {
                    if (loginSuccess) {
                        toggleLike();
                    }
                }
            });
        }

    }

    /**
     * Flips the icon and count at once, then debounces the request. removeMessages(0) drops any
     * pending message, and the new one holds the count after this flip. Example: the count is 10
     * and the item is not liked. A tap shows 11 and queues 11; a second tap within 500 ms shows 10
     * and replaces the message with 10. The handler then finds the state unchanged and sends
     * nothing.
     */
    private void toggleLike() {
        AppLogger.logDebug("VideoInteractView", "clickToLikeOrCancle");

        if (likeStatusView.isSelected()) {
            playCancelLikeAnimation();
        } else {
            playLikeAnimation();
        }

        likeHandler.removeMessages(0);
        Message message = new Message();
        Bundle data = new Bundle();
        data.putLong("currentNum", feedDetail.getLikeCount());
        message.setData(data);
        message.what = 0;
        likeHandler.sendMessageDelayed(message, 500L);
    }

    /**
     * On success, a "like_or_not" event with {feedId, 1} is posted and the feed is saved through
     * FeedDao with false. Any server or network failure rolls the UI back.
     */
    private void sendLikeRequest(long feedId, long uid, final long currentLikeNum) {
        EntityApi.favorEntity(context, feedId, uid, new ResponseCallback<ResponseEntity<String>>() {
            @Override
            public void onResponse(ResponseEntity<String> response) {
                if (response.isSuccess()) {
                    DataReactEvent event = new DataReactEvent<>("like_or_not");
                    event.setData(new long[]{feedDetail.getFeedId(), 1});
                    DataEventBus.post(event);
                    FeedDao.getInstance().saveFeed(feedDetail, false);
                } else {
                    AppLogger.logDebug("VideoInteractView", response.getMessage());
                    onLikeFailed(currentLikeNum);
                }
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                onLikeFailed(currentLikeNum);
            }
        });
    }

    /**
     * Mirror of sendLikeRequest: the event carries 0, the feed is saved with true, and a failure
     * restores the liked state.
     */
    private void sendCancelLikeRequest(long feedId, long uid, final long currentLikeNum) {
        EntityApi.unfavorEntity(context, feedId, uid, new ResponseCallback<ResponseEntity<String>>() {
            @Override
            public void onResponse(ResponseEntity<String> response) {
                if (response.isSuccess()) {
                    DataReactEvent event = new DataReactEvent<>("like_or_not");
                    event.setData(new long[]{feedDetail.getFeedId(), 0});
                    DataEventBus.post(event);
                    FeedDao.getInstance().saveFeed(feedDetail, true);
                } else {
                    AppLogger.logDebug("VideoInteractView", response.getMessage());
                    onCancelLikeFailed(currentLikeNum);
                }
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                onCancelLikeFailed(currentLikeNum);
            }
        });
    }

    private void playLikeAnimation() {
        AppLogger.logDebug("VideoInteractView", "likeClickAnimShow");
        likeStatusView.setSelected(true);

        // Stops a running unlike animation so the two animators do not fight over the icon's
        // progress.
        if (unlikeAnimator.isRunning()) {
            unlikeAnimator.cancel();
        }

        // The displayed count changes before any request is sent; the handler message carries this
        // new value.
        feedDetail.setLikeCount(feedDetail.getLikeCount() + 1);
        setLikeNum(feedDetail.getLikeCount());

        likeAnimator.start();
    }

    private void playCancelLikeAnimation() {
        AppLogger.logDebug("VideoInteractView", "cancelLikeClickAnimShow");
        likeStatusView.setSelected(false);

        if (likeAnimator.isRunning()) {
            likeAnimator.cancel();
        }

        feedDetail.setLikeCount(feedDetail.getLikeCount() - 1);
        setLikeNum(feedDetail.getLikeCount());

        unlikeAnimator.start();
    }

    /**
     * currentLikeNum already includes the optimistic +1, so subtracting 1 restores the earlier
     * count; for example, 11 becomes 10.
     */
    private void onLikeFailed(long currentLikeNum) {
        feedDetail.setLike(false);
        setLikeStatus(feedDetail.isLike());
        feedDetail.setLikeCount(currentLikeNum - 1);
        setLikeNum(feedDetail.getLikeCount());

        if (isLocalVisible()) {
            ToastUtils.showToastById(context, R.string.ppq_interact_do_like_failed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * currentLikeNum already includes the optimistic -1, so adding 1 restores the earlier count;
     * for example, 9 becomes 10.
     */
    private void onCancelLikeFailed(long currentLikeNum) {
        feedDetail.setLike(true);
        setLikeStatus(feedDetail.isLike());
        feedDetail.setLikeCount(currentLikeNum + 1);
        setLikeNum(feedDetail.getLikeCount());

        if (isLocalVisible()) {
            ToastUtils.showToastById(context, R.string.ppq_interact_do_cancel_like_failed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Plays an overlay heart at the touch point and likes the feed when it is not already liked; a
     * double tap never unlikes. The like itself is debounced through likeHandler in the same way
     * as toggleLike.
     */
    public void showFullscreenLike(ViewGroup fullscreenLikeParent, float x, float y) {

        PingbackV5Sender.getInstance()
                .setType("act")
                .setEventId("20")
                .setRseat("btn_like")
                .setClickType("dbclk")
                .send();

        LottieAnimationView anim;
        // Only the head of the queue is checked. If it is idle it is reused; otherwise a new view
        // is added to the parent, so the pool grows while several hearts play at once.
        if (fullscreenLikeViews.peek() != null && !fullscreenLikeViews.peek().isAnimating()) {
            anim = fullscreenLikeViews.poll();
            anim.cancelAnimation();
            anim.setProgress(0F);
            anim.setVisibility(VISIBLE);
        } else {
            anim = new LottieAnimationView(context);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            anim.setAnimation("interact_icon_fullscreen_like.json");
            fullscreenLikeParent.addView(anim, lp);
        }
        // The view's top-left corner is placed 350 px left of and above the touch point.
        anim.setX(x - 350);
        anim.setY(y - 350);

        fullscreenLikeViews.add(anim);

        playFullscreenLikeAnim(fullscreenLikeParent, anim);

        if (LoginManager.isLogin()) {
            if (!likeStatusView.isSelected()) {
                playLikeAnimation();

                likeHandler.removeMessages(0);
                Message message = new Message();
                Bundle data = new Bundle();
                data.putLong("currentNum", feedDetail.getLikeCount());
                message.setData(data);
                message.what = 0;
                likeHandler.sendMessageDelayed(message, 500L);
            }
        } else {
            com.velreren.papaqi.login.account.LoginManager.login((Activity) context, new com.velreren.papaqi.login.account.LoginManager.LoginCallback() {
                @Override
                public void onLoginResult(boolean loginSuccess) {
                    if (loginSuccess) {
                        if (!likeStatusView.isSelected()) {
                            playLikeAnimation();

                            likeHandler.removeMessages(0);
                            Message message = new Message();
                            Bundle data = new Bundle();
                            data.putLong("currentNum", feedDetail.getLikeCount());
                            message.setData(data);
                            message.what = 0;
                            likeHandler.sendMessageDelayed(message, 500L);
                        }
                    }
                }
            });
        }

    }

    /**
     * When the animation ends, the hide and cancel are passed to ThreadUtils.execute. The view
     * stays a child of the parent, so showFullscreenLike can reuse it later.
     */
    private void playFullscreenLikeAnim(final ViewGroup fullscreenLikeParent, final LottieAnimationView view) {
        view.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (fullscreenLikeParent.getChildCount() > 0) {
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            view.cancelAnimation();
                            view.setVisibility(GONE);
                        }
                    }, "clear FullScreenLikeAnim");
                }

            }
        });
        view.playAnimation();
    }

    private void share() {
        // When the tv id is 0, the author's icon is used as the 300x300 thumbnail before the share
        // panel reads the entity.
        if (feedDetail.getTvId() == 0) {
            feedDetail.setThumbnail300x300(feedDetail.getUserIcon());
        }

        // The panel is built from the context, the entity and the source tag, and no reference to
        // it is kept here.
        new FeedSharePanel(context,feedDetail,sourceTag);

        PingbackV5Sender.getInstance()
                .setType("act")
                .setEventId("20")
                .setRseat("vcard_share")
                .setRecommendIndex(feedDetail.getRecommendIndex())
                .setFeedId(String.valueOf(feedDetail.getFeedId()))
                .send();

    }

    /**
     * getLocalVisibleRect returns true when any part of this view is visible; the failure toasts
     * use this to stay quiet for off-screen items.
     */
    protected boolean isLocalVisible() {
        return getLocalVisibleRect(new Rect());
    }

    public ImageView getShareImage() {
        return shareImage;
    }
}
