/*
 * RecyclerView adapter for a message centre: three fixed rows (fans, likes, comments) sit at
 * positions 0 to 2, and instant messages follow them. getItemViewType maps each position to a view
 * type. onCreateViewHolder gives types 0, 1 and 3 the permanent-row layout and every other type
 * the message layout. Fixed rows show an icon, a title and the unread count of the session passed
 * to the matching setter. Message rows show read state, time, sender and content, which is plain
 * text, rich text with clickable ranges, or an error string. The setters only store values, so
 * callers must notify the adapter themselves.
 */
package com.velreren.papaqi.im.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.x_imsdk.core.utils.user.PrivateInfoLoader;
import com.iqiyi.x_imsdk.core.entity.User;
import com.iqiyi.x_imsdk.core.entity.common.CommonMessageEntity;
import com.iqiyi.x_imsdk.core.entity.common.CommonSessionEntity;
import com.iqiyi.x_imsdk.core.entity.model.RichTxtModel;
import com.iqiyi.x_imsdk.core.entity.model.RichTxtMsgJump;
import com.velreren.papaqi.R;
import com.velreren.papaqi.im.ImManager;
import com.velreren.papaqi.im.ui.view.RedDotWithNumber;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.CollectionUtils;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.router.JumpRouter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends RecyclerView.Adapter {

    private static final String TAG = MessageAdapter.class.getSimpleName();

    private Activity activity;
    /**
     * May be null; the list then shows only the three fixed rows.
     */
    private ArrayList<CommonMessageEntity> messages;
    /**
     * Each session feeds one fixed row's red dot; a null session shows 0 unread.
     */
    private CommonSessionEntity fansSession = null;
    private CommonSessionEntity likeSession = null;
    private CommonSessionEntity commentSession = null;

    public MessageAdapter(Activity act) {
        this.activity = act;
    }

    /**
     * Keeps the caller's list reference; the view is not refreshed until the caller notifies the
     * adapter.
     */
    public void setMessages(ArrayList<CommonMessageEntity> messages) {
        this.messages = messages;
    }

    public void setFansSession(CommonSessionEntity session) {
        this.fansSession = session;
    }

    public void setLikeSession(CommonSessionEntity session) {
        this.likeSession = session;
    }

    public void setCommentSession(CommonSessionEntity session) {
        this.commentSession = session;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Types 0, 1 and 3 share one layout and differ only in what onBindViewHolder puts into it.
        switch (viewType) {
            case 0:
            case 1:
            case 3:
                View permanentView = LayoutInflater.from(activity).inflate(R.layout.permanent_message_view_holder_layout,
                        parent, false);
                holder = new PermanentMessageViewHolder(permanentView);
                break;
            case 2:
            default:
                View messageView = LayoutInflater.from(activity).inflate(R.layout.message_view_holder_layout,
                        parent, false);
                holder = new MessageViewHolder(messageView);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 2 maps to type 3 (comments row), and position 5 maps to type 2
        // (message row) showing messages index 2.
        int type = 1;
        if (position == 0) {
            type = 0;
        } else if (position == 1) {
            type = 1;
        } else if (position == 2) {
            type = 3;
        } else {
            type = 2;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, so the cast in each case matches the class
        // created in onCreateViewHolder.
        int type = holder.getItemViewType();
        AppLogger.logDebug(TAG, "onBindViewHolder position ", position, ", itemViewType ", type);
        switch (type) {
            case 0: {
                PermanentMessageViewHolder messageHolder = (PermanentMessageViewHolder) holder;
                Drawable iconNew = activity.getResources().getDrawable(R.drawable.icon_fans);
                messageHolder.icon.setImageDrawable(iconNew);
                messageHolder.titleText.setText(activity.getString(R.string.ppq_user_page_fans));
                messageHolder.redDot.setNumber(fansSession != null ? fansSession.getUnreadCount() : 0);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) messageHolder.container.getLayoutParams();
                // Only the fans row sets this top margin; type-0 holders are used only at position
                // 0, so the margin does not reach other rows.
                lp.topMargin = (int) activity.getResources().getDimension(R.dimen.miho_message_fans_margin_top);
                messageHolder.container.setLayoutParams(lp);
                messageHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageNavigator.openRNAttentionList(activity, LoginManager.getUserId(), 3L);
                    }
                });
                break;
            }
            case 1: {
                PermanentMessageViewHolder messageHolder = (PermanentMessageViewHolder) holder;
                Drawable iconNew = activity.getResources().getDrawable(R.drawable.icon_like);
                messageHolder.icon.setImageDrawable(iconNew);
                messageHolder.titleText.setText(activity.getString(R.string.ppq_like));
                messageHolder.redDot.setNumber(likeSession != null ? likeSession.getUnreadCount() : 0);
                messageHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageNavigator.openLikeNoticeList(activity);
                    }
                });
                break;
            }
            case 3: {
                PermanentMessageViewHolder messageHolder = (PermanentMessageViewHolder) holder;
                Drawable iconNew = activity.getResources().getDrawable(R.drawable.icon_comment);
                messageHolder.icon.setImageDrawable(iconNew);
                messageHolder.titleText.setText(activity.getString(R.string.ppq_comment));
                messageHolder.redDot.setNumber(commentSession != null ? commentSession.getUnreadCount() : 0);
                messageHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageNavigator.openCommentMessages(activity);
                    }
                });
                break;
            }
            case 2: {
                //消息
                final int index = position - 3;
                if (CollectionUtils.isEmpty(messages) || index < 0) {
                    break;
                }
                MessageViewHolder messageHolder = (MessageViewHolder) holder;
                final CommonMessageEntity message = messages.get(index);
                // Unread messages get the unread_message_background colour, and read ones get a
                // transparent background.
                if (message.isRead()) {
                    messageHolder.container.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                } else {
                    messageHolder.container.setBackgroundColor(activity.getResources().getColor(R.color.unread_message_background));
                }
                // A new formatter is made on each bind and prints month-day and hour:minute in the
                // device locale.
                messageHolder.sendTime.setText(new SimpleDateFormat("MM-dd HH:mm",
                        Locale.getDefault()).format(message.getDate()));
                // When needsInfoLoad is true, the avatar and name come from the user that
                // ImManager looks up by session id. Otherwise the avatar is cleared and the
                // nickname stored in the message is shown.
                if (PrivateInfoLoader.needsInfoLoad(message.getSenderId())) {
                    User user = ImManager.imClient.getEntityLookup().findUser(message.getSessionId());
                    FrescoLoader.loadImage(messageHolder.avatar, user.getIcon());
                    messageHolder.senderName.setText(user.getNickname());
                } else {
                    messageHolder.avatar.setImageURI((android.net.Uri) null);
                    messageHolder.senderName.setText(message.getSenderNick());
                }
                // Runs after the avatar is set, so it can replace the avatar for the matching
                // sender id.
                showOfficialIcon(messageHolder.avatar, message.getSenderId());
                // itype 0 is plain text, 7 is rich text with jump ranges, and -1 shows an error
                // string; any other itype leaves contentText untouched.
                if (message.getItype() == 0) {
                    messageHolder.contentText.setText(message.getContent());
                } else if (message.getItype() == 7) {
                    Spannable spStr = new SpannableString(message.getContent());
                    RichTxtModel richTxt = (RichTxtModel) message.getMediaModel();
                    List<RichTxtMsgJump> paramArray = richTxt.getParamArray();
                    // A rich message with no jump ranges falls back to plain text.
                    if (CollectionUtils.isEmpty(paramArray)) {
                        messageHolder.contentText.setText(message.getContent());
                        break;
                    }
                    for (final RichTxtMsgJump jump : paramArray) {
                        // Each range runs from location to location plus length, with an exclusive
                        // end. For example, location 4 and length 3 cover characters 4, 5 and 6.
                        int start = jump.getLocation();
                        int end = start + jump.getLength();
                        spStr.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                JumpRouter router = new JumpRouter();
                                router.jump(activity, jump.getJump_params());
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The paired span clears the underline flag, so the clickable range is
                        // drawn without the underline that a ClickableSpan adds by default.
                        spStr.setSpan(new UnderlineSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Without LinkMovementMethod, taps on the TextView would not reach the
                    // ClickableSpan.
                    messageHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                    messageHolder.contentText.setText(spStr);
                } else if (message.getItype() == -1) {
                    messageHolder.contentText.setText(activity.getString(R.string.miho_error_message));
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Always counts the three fixed rows, plus one row per message when a list is set.
        if (messages == null) {
            return 3;
        } else {
            return messages.size() + 3;
        }
    }

    /**
     * When senderId equals the fixed constant, the avatar is replaced by the icon_offical
     * drawable; any other id leaves it unchanged.
     */
    public void showOfficialIcon(SimpleDraweeView avatar, long senderId) {
        if (senderId == 990020337L) {
            FrescoLoader.setResImage(avatar, R.drawable.icon_offical);
        }
    }

    /**
     * Views for one message row, found once when the row is created and reused whenever the row is
     * bound again.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView contentText;
        TextView senderName;
        TextView sendTime;
        SimpleDraweeView avatar;

        MessageViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_message);
            contentText = (TextView) itemView.findViewById(R.id.message_content_tv);
            senderName = (TextView) itemView.findViewById(R.id.tv_message_sender_name);
            sendTime = (TextView) itemView.findViewById(R.id.tv_message_send_time);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_message_user);
        }
    }

    /**
     * Views for the fans, likes and comments rows, which share one layout.
     */
    public class PermanentMessageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView titleText;
        RedDotWithNumber redDot;

        PermanentMessageViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_fans_likes);
            icon = (ImageView) itemView.findViewById(R.id.iv_fans_likes);
            titleText = (TextView) itemView.findViewById(R.id.tv_fans_likes);
            redDot = (RedDotWithNumber) itemView.findViewById(R.id.red_dot_container);
        }
    }
}
