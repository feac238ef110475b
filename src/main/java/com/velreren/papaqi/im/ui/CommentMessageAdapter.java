/*
 * Binds a list of comment notifications to a RecyclerView. getItemViewType compares the logged-in
 * user id with each entry's quoted and feed owner ids to choose one of four types. Type 0 gets an
 * empty error row, and the others get a CommentViewHolder that onBindViewHolder fills according to
 * feed status, comment status and quoted status. Each holder keeps its entry so that its click
 * handlers can open the commenter's page or the feed, pass likes to the CommentListener, or show a
 * CommentMenuDialog on long press. The entities and the listener are set after construction
 * through setters.
 */
package com.velreren.papaqi.im.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.http.entity.CommentMessageEntity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.ui.comment.CommentListener;
import com.velreren.papaqi.ui.view.CommentMenuDialog;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.StringUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import java.util.List;

public class CommentMessageAdapter extends RecyclerView.Adapter {

    /**
     * The log tag is taken from CommentMessagesActivity, so log lines from this adapter carry that
     * class name.
     */
    private static final String TAG = CommentMessagesActivity.class.getSimpleName();

    /**
     * Used for inflating layouts, reading resources, strings and prefs, and as the host for
     * navigation and dialogs.
     */
    private Activity activity;
    /**
     * May be null; getItemCount then reports 0, so RecyclerView makes no type or bind calls.
     */
    private List<CommentMessageEntity> entities;
    /**
     * Receives like calls and menu actions. It must be set before a content or reference tap while
     * comments are enabled, because onClick calls it directly.
     */
    private CommentListener clickListener;

    public void setEntities(List<CommentMessageEntity> entities) {
        // Stores the reference only; the adapter does not notify itself, so the caller must notify
        // it after replacing the list.
        this.entities = entities;
    }

    public void setClickListener(CommentListener clickListener) {
        this.clickListener = clickListener;
    }

    public CommentMessageAdapter(Activity activity){
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        // viewType 0 gets the error layout; types 1 to 3 share the comment layout and differ only
        // in binding.
        switch (viewType) {
            case 0:
                viewHolder = new ErrorViewHolder(
                        LayoutInflater.from(activity).inflate(R.layout.error_comment_message_view_holder, parent, false));
                break;
            default:
                viewHolder = new CommentViewHolder(
                        LayoutInflater.from(activity).inflate(R.layout.comment_message_view_holder, parent, false));
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;  // 0 -- invalid
        // The checks run in order, so a reply to the user's own comment wins over feed ownership.
        // Example with user id "42": quotedUid 42 gives 1; feedUid 42 with quotedUid 7 and
        // quotedId 15 gives 2; the same with quotedId 0 gives 3; no id equal to 42 leaves 0.
        CommentMessageEntity entity = entities.get(position);
        if(LoginManager.getUserId().equals(String.valueOf(entity.getQuotedUid())))    type = 1;   // 1 -- reply to my comment
        else if(LoginManager.getUserId().equals(String.valueOf(entity.getFeedUid()))) {
            if(entity.getQuotedId() != 0)    type = 2;    // 2 -- reply to others' comment in my feed
            else   type = 3;    // 3 -- comment my feed
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Holders are not recycled because binding disables views and adds CENTER_HORIZONTAL rules
        // without ever undoing them. A reused holder would carry one entry's disabled or centred
        // state into another.
        viewHolder.setIsRecyclable(false);
        // Uses the holder's stored type instead of recomputing it; type 0 rows get no binding at
        // all.
        int type = viewHolder.getItemViewType();

        AppLogger.logDebug(TAG, "onBindViewHolder position ", position, ", itemViewType ", type);
        if(type != 0) {
            CommentViewHolder holder = (CommentViewHolder) viewHolder;
            CommentMessageEntity entity = entities.get(position);

            // store entity into the holder for future use
            holder.setEntity(entity);

            // An entry counts as unread when it was published after the stored time the page was
            // last opened. For example, last opened at 1000 and published at 1200 gives the
            // highlight colour, while published at 900 gives a transparent background.
            boolean isUnread = (AppPrefs.getLastTimeOpenCommentMessagePage(activity) < entity.getPublishTime());
            holder.messageLayout.setBackgroundColor(activity.getResources().getColor(isUnread ? R.color.unread_message_background :
                    android.R.color.transparent));

            FrescoLoader.loadImage((DraweeView) holder.userAvatar, entity.getUserIcon());
            holder.userName.setText(entity.getUserName());
            // The text is built from both the absolute publish time and the entry's own delta to
            // the current time.
            holder.timeText.setText(StringUtils.formatTime(entity.getPublishTime(), entity.getPublishTimeToCurrentDelta()));

            // Any feed status other than 2 shows the placeholder and disables the thumbnail,
            // comment and reference areas, so none of them respond to taps or long presses.
            if (entity.getFeedStatus() == 2) {
                // valid
                FrescoLoader.loadImage((DraweeView) holder.thumbnail, entity.getFeedThumbnail());
            } else {
                // invalid
                holder.thumbnail.setImageResource(R.drawable.invalid_feed_thumbnail);
                holder.thumbnail.setClickable(false);
                holder.thumbnail.setEnabled(false);
                holder.contentLayout.setClickable(false);
                holder.contentLayout.setEnabled(false);
                holder.referenceLayout.setClickable(false);
                holder.referenceLayout.setEnabled(false);
            }

            // Deleted and auditing comments replace the text with a fixed string, centre it and
            // disable the content area, which blocks both the like tap and the menu. Any status
            // other than 0, 1 or 3 keeps the layout's own text.
            if (entity.getStatus() == 1) {   // comment is deleted
                holder.commentText.setText(activity.getString(R.string.miho_message_comment_deleted));
                holder.commentText.setTextColor(activity.getResources().getColor(R.color.message_text_color));
                ((RelativeLayout.LayoutParams) holder.commentText.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.contentLayout.setClickable(false);
                holder.contentLayout.setEnabled(false);
            } else if (entity.getStatus() == 3) {   // comment is under auditing
                holder.commentText.setText(activity.getString(R.string.miho_message_comment_checking));
                holder.commentText.setTextColor(activity.getResources().getColor(R.color.message_text_color));
                ((RelativeLayout.LayoutParams) holder.commentText.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.contentLayout.setClickable(false);
                holder.contentLayout.setEnabled(false);
            } else if(entity.getStatus() == 0) {   // comment is fine
                holder.commentText.setText(entity.getContent());
            }

            // For replies to the user's own comment, the quoted author name is hidden and the
            // quoted text gets margin1 above and below.
            if (type == 1) {    // reply to my comment
                holder.hintText.setText(activity.getString(R.string.miho_message_reply_my_comment));
                holder.referenceLayout.setVisibility(View.VISIBLE);
                holder.referenceUserName.setVisibility(View.GONE);

                RelativeLayout.LayoutParams refRLP = (RelativeLayout.LayoutParams) holder.referenceText.getLayoutParams();
                refRLP.topMargin = (int) activity.getResources().getDimension(R.dimen.message_reference_margin1);
                refRLP.bottomMargin = (int) activity.getResources().getDimension(R.dimen.message_reference_margin1);

                holder.referenceText.setLayoutParams(refRLP);

                // The reference block uses the same status codes as the main comment and is
                // disabled for 1 and 3.
                if (entity.getQuotedStatus() == 1) {      // my referenced comment is deleted
                    holder.referenceText.setText(activity.getString(R.string.miho_message_comment_deleted));
                    holder.referenceText.setTextColor(activity.getResources().getColor(R.color.message_text_color));
                    ((RelativeLayout.LayoutParams) holder.referenceText.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                    holder.referenceLayout.setClickable(false);
                    holder.referenceLayout.setEnabled(false);
                } else if (entity.getQuotedStatus() == 3) {   // my referenced comment is under auditing
                    holder.referenceText.setText(activity.getString(R.string.miho_message_comment_checking));
                    holder.referenceText.setTextColor(activity.getResources().getColor(R.color.message_text_color));
                    ((RelativeLayout.LayoutParams) holder.referenceText.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                    holder.referenceLayout.setClickable(false);
                    holder.referenceLayout.setEnabled(false);
                } else if(entity.getQuotedStatus() == 0) {    // my referenced comment is fine
                    holder.referenceText.setText(entity.getQuotedContent());
                }
            } else if (type == 2) { // reply to others' comment in my feed
                holder.hintText.setText(activity.getString(R.string.miho_message_reply_others_comment_in_my_feed));
                holder.referenceLayout.setVisibility(View.VISIBLE);

               // Deleted or auditing references hide the author name and use margin1 on both
               // sides, as in type 1.
               if (entity.getQuotedStatus() == 1) {    // reference comment is deleted
                    holder.referenceUserName.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams refRLP = (RelativeLayout.LayoutParams) holder.referenceText.getLayoutParams();
                    refRLP.topMargin = (int) activity.getResources().getDimension(R.dimen.message_reference_margin1);
                    refRLP.bottomMargin = (int) activity.getResources().getDimension(R.dimen.message_reference_margin1);

                    holder.referenceText.setLayoutParams(refRLP);
                    holder.referenceText.setText(activity.getString(R.string.miho_message_comment_deleted));
                    holder.referenceText.setTextColor(activity.getResources().getColor(R.color.message_text_color));
                    ((RelativeLayout.LayoutParams) holder.referenceText.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                    holder.referenceLayout.setClickable(false);
                    holder.referenceLayout.setEnabled(false);
                } else if (entity.getQuotedStatus() == 3) {   // reference comment is under auditing
                    holder.referenceUserName.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams refRLP = (RelativeLayout.LayoutParams) holder.referenceText.getLayoutParams();
                    refRLP.topMargin = (int) activity.getResources().getDimension(R.dimen.message_reference_margin1);
                    refRLP.bottomMargin = (int) activity.getResources().getDimension(R.dimen.message_reference_margin1);

                    holder.referenceText.setLayoutParams(refRLP);
                    holder.referenceText.setText(activity.getString(R.string.miho_message_comment_checking));
                    holder.referenceText.setTextColor(activity.getResources().getColor(R.color.message_text_color));
                    holder.referenceLayout.setClickable(false);
                    holder.referenceLayout.setEnabled(false);
                    ((RelativeLayout.LayoutParams) holder.referenceText.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else if(entity.getQuotedStatus() == 0) {    // reference comment is fine
                    // A visible reference shows the quoted author's name above its text, so the
                    // text gets margin2 on top and no bottom margin.
                    holder.referenceText.setText(entity.getQuotedContent());
                    holder.referenceUserName.setText(entity.getQuotedUserName());
                    holder.referenceUserName.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams refRLP = (RelativeLayout.LayoutParams) holder.referenceText.getLayoutParams();
                    refRLP.topMargin = (int) activity.getResources().getDimension(R.dimen.message_reference_margin2);
                    refRLP.bottomMargin = 0;
                    holder.referenceText.setLayoutParams(refRLP);
                }
            } else if (type == 3) { // comment my feed
                holder.hintText.setText(activity.getString(R.string.miho_message_comment_your_feed));
                // Comments on the feed itself quote nothing, so the whole reference block is
                // hidden.
                holder.referenceLayout.setVisibility(View.GONE);
            }

            // setting the margin at the last item
            if (position == (entities.size() - 1)) {
                // The cast holds only while messageLayout's params are RecyclerView.LayoutParams.
                // The bottom margin is written into the existing params object, giving the final
                // row extra space below it.
                RecyclerView.LayoutParams itemRLP = (RecyclerView.LayoutParams) holder.messageLayout.getLayoutParams();
                itemRLP.bottomMargin = (int) activity.getResources().getDimension(R.dimen.message_margin_bottom);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return entities != null ? entities.size() : 0;
    }

    /**
     * Row for type 0 entries, where the user is neither the quoted author nor the feed owner; it
     * holds no views and receives no binding.
     */
    class ErrorViewHolder extends RecyclerView.ViewHolder{

        public ErrorViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the views of one comment row and the entry last bound to it. The same object handles
     * clicks and long clicks on its areas.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        private RelativeLayout messageLayout;
        private RelativeLayout contentLayout;
        private SimpleDraweeView userAvatar;
        private TextView userName;
        private TextView hintText;
        private TextView timeText;
        private TextView commentText;
        private RelativeLayout referenceLayout;
        private TextView referenceText;
        private TextView referenceUserName;
        private SimpleDraweeView thumbnail;

        /**
         * Set on every bind and read by the click handlers, so it is null until the first bind.
         */
        private CommentMessageEntity entity;

        public void setEntity(CommentMessageEntity entity) {
            this.entity = entity;
        }

        public CommentViewHolder(View view) {
            // Click listeners go on the avatar, name, thumbnail, content and reference areas, and
            // long-click listeners only on the content and reference areas.
            super(view);

            messageLayout = (RelativeLayout) view.findViewById(R.id.comment_message_rl);

            contentLayout = (RelativeLayout) view.findViewById(R.id.comment_content_rl);
            contentLayout.setOnClickListener(this);
            contentLayout.setOnLongClickListener(this);

            userAvatar = (SimpleDraweeView) view.findViewById(R.id.sdv_message_user);
            userAvatar.setOnClickListener(this);
            userName = (TextView) view.findViewById(R.id.tv_user_name);
            userName.setOnClickListener(this);
            hintText = (TextView) view.findViewById(R.id.tv_hint);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            commentText = (TextView) view.findViewById(R.id.tv_comment_content);

            referenceLayout = (RelativeLayout) view.findViewById(R.id.rl_reference_comment_content);
            referenceLayout.setOnClickListener(this);
            referenceLayout.setOnLongClickListener(this);

            referenceText = (TextView) view.findViewById(R.id.tv_reference_comment_content);
            referenceUserName = (TextView) view.findViewById(R.id.tv_reference_comment_user_name);
            thumbnail = (SimpleDraweeView) view.findViewById(R.id.sdv_feed_thumbnail);
            thumbnail.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.sdv_message_user || id == R.id.tv_user_name){  // avatar | username
                // The avatar and the name both open the commenter's user page.
                PageNavigator.openUserPage(activity, true, String.valueOf(entity.getUid()),
                        "from_source_player_page");
            } else if(id == R.id.sdv_feed_thumbnail){   // feed thumbnail
                // Opens a feed list in single-feed mode, keyed by the entry's feed id.
                Bundle bundle = new Bundle();
                bundle.putString("key_page_type", "single_feed_page");
                bundle.putString("key_feed_id", String.valueOf(entity.getFeedId()));
                PageNavigator.openFeedList((Context) activity, bundle);
            } else if(id == R.id.comment_content_rl){  // comment content
                // Calls onCommentLike with false for the main comment, and only while
                // CloudControlHolder reports comments enabled.
                if(CloudControlHolder.entity.isCommentEnabled())
                    clickListener.onCommentLike(entity, false);
            } else if(id == R.id.rl_reference_comment_content){ // reference comment content
                // Calls onCommentLike with true for the quoted comment, unless the logged-in user
                // wrote that quoted comment.
                if(CloudControlHolder.entity.isCommentEnabled() && !LoginManager.getUserId().equals(String.valueOf(entity.getQuotedUid())))
                    clickListener.onCommentLike(entity, true);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true to consume the press only for the two areas that open the menu.
            boolean ret = false;
            int id = v.getId();
            if(id == R.id.comment_content_rl){
                CommentMenuDialog dialog = new CommentMenuDialog(activity);
                dialog.setMenuListener(clickListener);
                // The same entity is passed with false here and true for the reference area; the
                // third argument is true in both cases.
                dialog.setComment(entity, false, true);
                dialog.show();
                ret = true;
            } else if(id == R.id.rl_reference_comment_content){
                CommentMenuDialog dialog = new CommentMenuDialog(activity);
                dialog.setMenuListener(clickListener);
                dialog.setComment(entity, true, true);
                dialog.show();
                ret = true;
            }

            return ret;
        }
    }
}
