/*
 * Binds a list of comment entities to RecyclerView rows: author, like state and count, publish
 * time, content that can collapse behind a "show all" toggle, and an optional quoted comment that
 * may show as deleted. Likes are optimistic. The row flips its state and count at once, calls the
 * comment API, and rolls back with a toast on failure. A like plays a Lottie animation whose
 * composition is shared by all rows and loaded once when the class initializes. The like request
 * is sent 500 ms into that animation, so an unlike tapped within that window cancels the request.
 * Clicks and long presses go to the user page, a comment menu dialog, or the CommentListener.
 */
package com.velreren.papaqi.ui.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.api.CommentApi;
import com.velreren.papaqi.http.entity.CommentEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.comment.CommentListener;
import com.velreren.papaqi.ui.view.CommentMenuDialog;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.StringUtils;
import com.velreren.papaqi.utils.ToastUtils;

import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter {
    private static final String TAG = CommentListAdapter.class.getSimpleName();
    private Activity activity;
    private List<CommentEntity> comments;
    private CommentListener actionListener;
    /**
     * Shared by every holder. It stays null until the asynchronous asset load delivers a result,
     * so every use checks for null first.
     */
    private static LottieComposition likeAnimationComposition;

    static {
        // Runs once when the class is initialized, so the asset load starts before any holder is
        // created.
        loadLikeAnimation();
    }

    /**
     * Loading finishes asynchronously. The callback stores whatever composition arrives, including
     * null, and holders created before then pick it up later in toggleLike.
     */
    private static void loadLikeAnimation() {
        LottieComposition.Factory.fromAssetFileName(PPQApplication.getInstance(), "comment_like.json",
                new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition comp) {
                likeAnimationComposition = comp;
            }
        });
    }

    public CommentListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the caller's list reference and does not notify the RecyclerView. The like flow later
     * mutates the entities in this list through setAgree and setLikeCount.
     */
    public void setComments(List<CommentEntity> comments) {
        this.comments = comments;
    }

    public void setActionListener(CommentListener listener) {
        this.actionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.comment_detail_view_holder_layout,
                parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With recycling disabled, a holder is not reused for another comment. The posted layout
        // checks and the delayed like request therefore keep acting on the comment they were bound
        // to.
        holder.setIsRecyclable(false);
        final CommentViewHolder viewHolder = (CommentViewHolder) holder;
        CommentEntity comment = comments.get(position);
        viewHolder.setComment(comment);
        FrescoLoader.loadImage((DraweeView) viewHolder.userIcon, comment.getUserIcon());
        viewHolder.userName.setText(comment.getUserName());
        // setLiked and setLikeCount also write their values back into the entity; here they write
        // back the entity's own values.
        viewHolder.setLiked(comment.isAgree());
        viewHolder.setLikeCount(comment.getLikeCount());
        viewHolder.publishTimeText.setText(StringUtils.formatPublishTime(
                comment.getPublishTime(), comment.getPublishTimeToCurrentDelta()));
        viewHolder.contentText.setText(comment.getContent());

        // Hidden first, because the posted check below only ever turns the button on.
        viewHolder.showAllButton.setVisibility(View.GONE);
        // getLayout returns null until the TextView has been laid out, so the check is posted to
        // run after layout. Only the last visible line is inspected, since an ellipsis there means
        // the line limit cut the text. Example: 6 lines of text under the 4-line limit give
        // lineCount 4; line index 3 has a nonzero ellipsis count, so the button shows.
        viewHolder.contentText.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = viewHolder.contentText.getLayout();
                if (layout != null) {
                    int lineCount = layout.getLineCount();
                    if (lineCount > 0) {
                        lineCount--;
                        int ellipsisCount = layout.getEllipsisCount(lineCount);
                        if (ellipsisCount > 0) {
                            viewHolder.showAllButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // A quoted id of 0 means the comment quotes nothing, and the whole reference block is
        // hidden.
        if (comment.getQuotedId() == 0L) {
            viewHolder.referenceLayout.setVisibility(View.GONE);
        } else {
            viewHolder.referenceLayout.setVisibility(View.VISIBLE);
            // Status 0 shows the quoted author, time and content; any other status shows only the
            // deleted notice.
            if (comment.getQuotedStatus() == 0) {
                viewHolder.referenceDeletedText.setVisibility(View.GONE);
                viewHolder.referenceContentLayout.setVisibility(View.VISIBLE);
                viewHolder.referenceUserName.setText(comment.getQuotedUserName());
                viewHolder.referenceTimeText.setText(StringUtils.formatPublishTime(
                        comment.getQuotedPublishTime(), comment.getQuotedPublishTimeToCurrentDelta()));
                viewHolder.referenceContentText.setText(comment.getQuotedContent());
                viewHolder.referenceShowAllButton.setVisibility(View.GONE);
                // Same post-layout ellipsis check as for the main content, applied to the quoted
                // text.
                viewHolder.referenceContentText.post(new Runnable() {
                    @Override
                    public void run() {
                        Layout layout = viewHolder.referenceContentText.getLayout();
                        if (layout != null) {
                            int lineCount = layout.getLineCount();
                            if (lineCount > 0) {
                                lineCount--;
                                int ellipsisCount = layout.getEllipsisCount(lineCount);
                                if (ellipsisCount > 0) {
                                    viewHolder.referenceShowAllButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            } else {
                viewHolder.referenceDeletedText.setVisibility(View.VISIBLE);
                viewHolder.referenceContentLayout.setVisibility(View.GONE);
            }
        }

        // Only the row at the last position gets the extra bottom margin. The layout params object
        // is changed in place rather than replaced.
        if (position == comments.size() - 1) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.rootLayout.getLayoutParams();
            params.bottomMargin = (int) activity.getResources()
                    .getDimension(R.dimen.comment_margin_bottom);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the adapter can be attached before setComments is
        // called.
        return comments != null ? comments.size() : 0;
    }

    /**
     * Holds the bound comment and acts as the click and long-click listener for its own views,
     * dispatching on view id. Its two flags coordinate the delayed like request with an unlike
     * tapped during the animation.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        private CommentEntity comment;
        RelativeLayout rootLayout;
        RelativeLayout contentLayout;
        SimpleDraweeView userIcon;
        TextView userName;
        ImageView likeIcon;
        LottieAnimationView likeAnimationView;
        TextView likeCountText;
        TextView publishTimeText;
        TextView contentText;
        TextView showAllButton;
        RelativeLayout referenceLayout;
        TextView referenceDeletedText;
        RelativeLayout referenceContentLayout;
        TextView referenceUserName;
        TextView referenceTimeText;
        TextView referenceContentText;
        TextView referenceShowAllButton;
        // If unlike operation pending, pendingUnlike is true.
        private boolean pendingUnlike = false;
        /**
         * True from animation start until the 500 ms task runs. toggleLike reads it to decide
         * whether an unlike still needs a request, since no like has reached the server yet.
         */
        private boolean likeAnimating = false;

        CommentViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.comment_root_rl);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.comment_content_rl);
            contentLayout.setOnClickListener(this);
            contentLayout.setOnLongClickListener(this);
            userIcon = (SimpleDraweeView) itemView.findViewById(R.id.user_icon_sdv);
            userIcon.setOnClickListener(this);
            userName = (TextView) itemView.findViewById(R.id.user_name_tv);
            userName.setOnClickListener(this);
            likeIcon = (ImageView) itemView.findViewById(R.id.comment_like_iv);
            likeIcon.setOnClickListener(this);
            likeAnimationView = (LottieAnimationView) itemView.findViewById(R.id.comment_like_lav);
            likeAnimationView.setOnClickListener(this);

            // Starting the animation is what commits a like: the state and count change at once,
            // the static icon hides, and the request is scheduled. When the animation ends, the
            // static icon comes back and the animation view hides.
            likeAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setLiked(true);
                    // Builds on the entity's current count. Example: 7 becomes 8 here, and drops
                    // back to 7 if the request fails.
                    setLikeCount(comment.getLikeCount() + 1);
                    likeAnimating = true;
                    likeIcon.setVisibility(View.GONE);
                    // The 500 ms delay is measured from animation start. It is the window in which
                    // an unlike can cancel the like without any request being sent.
                    likeAnimationView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            likeAnimating = false;
                            // If the user unliked inside the window, toggleLike has already
                            // restored the UI and sent nothing. Skipping the like here keeps the
                            // server in step with the UI.
                            if (!pendingUnlike) {
                                PingbackV5Sender.getInstance().setBusiness("act")
                                        .setType("20")
                                        .setRseat("cmnt_like")
                                        .report();
                                CommentApi.likeComment(comment.getCommentId(), new ResponseCallback() {
                                    @Override
                                    public void onResponse(Object response) {
                                        handleLikeResponse((ResponseEntity) response);
                                    }

                                    public void handleLikeResponse(ResponseEntity result) {
                                        // A response that is not successful is handled like a
                                        // network error: liked is cleared and the count drops by
                                        // one.
                                        if (!result.isSuccess()) {
                                            setLiked(false);
                                            setLikeCount(comment.getLikeCount() - 1);

                                            // actionListener is dereferenced in every failure
                                            // path, so setActionListener must be called before any
                                            // like or unlike can complete.
                                            if (!actionListener.isCommentEnabled()) {
                                                ToastUtils.showToastById(activity,
                                                        R.string.ppq_comment_like_failed,
                                                        Toast.LENGTH_SHORT);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(NetworkFailure error) {
                                        setLiked(false);
                                        setLikeCount(comment.getLikeCount() - 1);

                                        if (!actionListener.isCommentEnabled()) {
                                            ToastUtils.showToastById(activity,
                                                    R.string.ppq_comment_like_failed,
                                                    Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                            }
                        }
                    }, 500);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The static icon already shows the active drawable, because setLiked(true)
                    // swapped it at animation start.
                    likeIcon.setVisibility(View.VISIBLE);
                    likeAnimationView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            likeCountText = (TextView) itemView.findViewById(R.id.comment_like_count_tv);
            publishTimeText = (TextView) itemView.findViewById(R.id.comment_publish_time_tv);
            contentText = (TextView) itemView.findViewById(R.id.comment_content_tv);
            showAllButton = (TextView) itemView.findViewById(R.id.show_all_content_tv);
            showAllButton.setOnClickListener(this);
            referenceLayout = (RelativeLayout) itemView.findViewById(R.id.reference_comment_rl);
            referenceDeletedText = (TextView) itemView.findViewById(R.id.reference_comment_deleted_tv);
            referenceContentLayout = (RelativeLayout) itemView.findViewById(R.id.reference_comment_content_exist_rl);
            referenceContentLayout.setOnClickListener(this);
            referenceContentLayout.setOnLongClickListener(this);
            referenceUserName = (TextView) itemView.findViewById(R.id.reference_user_name_tv);
            referenceUserName.setOnClickListener(this);
            referenceTimeText = (TextView) itemView.findViewById(R.id.reference_comment_time_tv);
            referenceContentText = (TextView) itemView.findViewById(R.id.reference_comment_content_tv);
            referenceShowAllButton = (TextView) itemView.findViewById(R.id.reference_comment_show_all_content_tv);
            referenceShowAllButton.setOnClickListener(this);

            // The composition is set here only if the shared asset has already loaded. Otherwise
            // it is set when a like is started.
            if (likeAnimationComposition != null) {
                likeAnimationView.setComposition(likeAnimationComposition);
            }
        }

        @Override
        public void onClick(View v) {
            // A single listener instance serves every clickable view in the row, so the view id
            // selects the action.
            int id = v.getId();
            if (id == R.id.user_icon_sdv || id == R.id.user_name_tv) {
                String rseat = (id == R.id.user_icon_sdv)
                        ? "cmnt_avtr"
                        : "cmnt_nknm";
                PingbackV5Sender.getInstance().setBusiness("act")
                        .setType("20")
                        .setRseat(rseat)
                        .report();
                PageNavigator.openUserPage(activity, true, String.valueOf(comment.getUid()),
                        "from_source_player_page");
            } else if (id == R.id.comment_like_iv || id == R.id.comment_like_lav) {
                // This login check uses the imported LoginManager, while the login flow uses the
                // class in the account package. toggleLike runs only after a successful login and
                // acts on the comment's state at that moment.
                if (!LoginManager.isAccountLoggedIn()) {
                    com.velreren.papaqi.login.account.LoginManager.login(activity,
                            new com.velreren.papaqi.login.account.LoginManager.LoginCallback() {
                                @Override
                                public void onLoginResult(boolean success) {
                                    if (success) {
                                        toggleLike();
                                    }
                                }
                            });
                } else {
                    toggleLike();
                }
            } else if (id == R.id.show_all_content_tv) {
                // One toggle method serves both the main and the quoted content by taking the text
                // and its button as a pair.
                toggleContentExpansion(contentText, showAllButton);
            } else if (id == R.id.reference_comment_show_all_content_tv) {
                toggleContentExpansion(referenceContentText, referenceShowAllButton);
            } else if (id == R.id.comment_content_rl) {
                PingbackV5Sender.getInstance().setBusiness("act")
                        .setType("20")
                        .setRseat("cmnt_ctnt_sp")
                        .report();

                String currentUserId = String.valueOf(comment.getUid());
                String userId = LoginManager.getUserId();
                // Tapping your own comment opens the menu. Tapping anyone else's goes to the
                // listener, with false marking the main comment rather than the quote.
                if (currentUserId.equals(userId)) {
                    CommentMenuDialog menuDialog = new CommentMenuDialog(activity);
                    menuDialog.setMenuListener(actionListener);
                    menuDialog.setComment(comment, false, false);
                    menuDialog.show();
                } else {
                    actionListener.onCommentLike(comment, false);
                }
            } else if (id == R.id.reference_comment_content_exist_rl) {
                PingbackV5Sender.getInstance().setBusiness("act")
                        .setType("20")
                        .setRseat("cmnt_org_sp")
                        .report();

                // Compares against the quoted comment's author, so the menu appears only when the
                // quote is your own; true marks the quoted comment.
                String currentUserId = String.valueOf(comment.getQuotedUid());
                String userId = LoginManager.getUserId();
                if (currentUserId.equals(userId)) {
                    CommentMenuDialog menuDialog = new CommentMenuDialog(activity);
                    menuDialog.setMenuListener(actionListener);
                    menuDialog.setComment(comment, true, false);
                    menuDialog.show();
                } else {
                    actionListener.onCommentLike(comment, true);
                }
            }
        }

        /**
         * Unliking updates the UI at once and rolls back on failure. Liking only starts the
         * animation, and the animation listener does the rest.
         */
        private void toggleLike() {
            // Example: like tapped at 0 ms, unlike at 300 ms; likeAnimating is true, so only
            // pendingUnlike is set and the 500 ms task sends nothing. An unlike at 600 ms comes
            // after the like request, so an unlike request is sent.
            if (comment.isAgree()) {
                // cancel like comment
                setLiked(false);
                setLikeCount(comment.getLikeCount() - 1);

                if (!likeAnimating) {
                    PingbackV5Sender.getInstance().setBusiness("act")
                            .setType("20")
                            .setRseat("cmnt_unlike")
                            .report();

                    CommentApi.unlikeComment(comment.getCommentId(), new ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            handleUnlikeResponse((ResponseEntity) response);
                        }

                        public void handleUnlikeResponse(ResponseEntity result) {
                            // Rollback restores the liked state and adds the count back. Example:
                            // 8 drops to 7 on tap, then returns to 8 here.
                            if (!result.isSuccess()) {
                                setLiked(true);
                                setLikeCount(comment.getLikeCount() + 1);

                                if (!actionListener.isCommentEnabled()) {
                                    ToastUtils.showToastById(activity,
                                            R.string.ppq_comment_cancel_like_failed,
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(NetworkFailure error) {
                            setLiked(true);
                            setLikeCount(comment.getLikeCount() + 1);

                            if (!actionListener.isCommentEnabled()) {
                                ToastUtils.showToastById(activity,
                                        R.string.ppq_comment_cancel_like_failed,
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    });
                } else {
                    pendingUnlike = true;
                }
            } else {
                // A new like clears any pending-unlike flag left over from an earlier window, so
                // this like's request is not skipped.
                pendingUnlike = false;
                // like comment
                if (likeAnimationComposition != null) {
                    // Sets the composition here in case it finished loading after this holder was
                    // constructed.
                    likeAnimationView.setComposition(likeAnimationComposition);
                }
                likeAnimationView.setVisibility(View.VISIBLE);
                // Playback fires onAnimationStart, where the liked state, the count and the
                // delayed request are actually applied.
                likeAnimationView.playAnimation();
            }
        }

        void setComment(CommentEntity comment) {
            this.comment = comment;
        }

        /**
         * Writes the entity first so that a later rebind shows the same state. Clearing the like
         * also stops any running animation and brings the static icon back.
         */
        void setLiked(boolean liked) {
            comment.setAgree(liked);
            if (liked) {
                likeIcon.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.comment_like_icon_active));
            } else {
                likeAnimationView.cancelAnimation();
                likeAnimationView.setVisibility(View.GONE);
                likeIcon.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.comment_like_icon_normal));
                likeIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The entity always takes the new value, but a count of zero or less hides the text
         * instead of showing it.
         */
        void setLikeCount(int likeCount) {
            comment.setLikeCount(likeCount);
            if (likeCount > 0) {
                likeCountText.setVisibility(View.VISIBLE);
                likeCountText.setText(StringUtils.formatCount(likeCount));
            } else {
                likeCountText.setVisibility(View.GONE);
            }
        }

        /**
         * Reads the state from the button's label. The "show all" label expands the text; any
         * other label collapses it to 4 lines with an end ellipsis, which the bind-time check
         * detects.
         */
        private void toggleContentExpansion(TextView contentText, TextView showAllButton) {
            if (activity.getString(R.string.ppq_comment_show_all_content).
                    equals(showAllButton.getText().toString())) {
                // Expand, show all lines
                contentText.setMaxLines(Integer.MAX_VALUE);
                contentText.setEllipsize(null);
                showAllButton.setText(activity.getString(R.string.ppq_comment_omit_content));
            } else {
                // Collapse, show 4 lines.
                contentText.setMaxLines(4);
                contentText.setEllipsize(TextUtils.TruncateAt.END);
                showAllButton.setText(activity.getString(R.string.ppq_comment_show_all_content));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true only for the two content areas, which consumes the long press. Unlike a
            // tap, a long press opens the menu whatever the author.
            boolean handled = true;
            int id = v.getId();
            if (id == R.id.comment_content_rl) {
                PingbackV5Sender.getInstance().setBusiness("act")
                        .setType("20")
                        .setRseat("cmnt_ctnt_lp")
                        .report();

                CommentMenuDialog menuDialog = new CommentMenuDialog(activity);
                menuDialog.setMenuListener(actionListener);
                menuDialog.setComment(comment, false, false);
                menuDialog.show();
            } else if (id == R.id.reference_comment_content_exist_rl) {
                PingbackV5Sender.getInstance().setBusiness("act")
                        .setType("20")
                        .setRseat("cmnt_org_lp")
                        .report();

                CommentMenuDialog menuDialog = new CommentMenuDialog(activity);
                menuDialog.setMenuListener(actionListener);
                menuDialog.setComment(comment, true, false);
                menuDialog.show();
            } else {
                handled = false;
            }

            return handled;
        }
    }
}
