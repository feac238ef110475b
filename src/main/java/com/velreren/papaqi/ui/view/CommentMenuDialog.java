/*
 * Shows a pop-up menu for one comment item with reply, copy, delete, report and cancel options.
 * setComment must run before the dialog is first shown, because onCreate builds the views and
 * picks which options are visible from the comment, the isReply flag, the logged-in user and the
 * cloud reply switch. Every click goes through onClick, which sends a pingback, does the action or
 * hands it to the CommentListener, and then dismisses the menu. Reporting needs a login first, and
 * after a successful login it opens a CommentReportDialog on the same activity.
 */
package com.velreren.papaqi.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.papaqi.R;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.http.entity.CommentEntity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.comment.CommentListener;
import com.velreren.papaqi.utils.ToastUtils;

/**
 * popup menu of comment item
 */
public class CommentMenuDialog extends AlertDialog implements View.OnClickListener {
    /**
     * When true, the menu acts on the quoted comment that comment carries: its quoted uid, quoted
     * content and quoted id are used in place of the comment's own.
     */
    private boolean isReply = false;
    /**
     * Read only when the logged-in user owns a quoted reply; the user's own top-level comments
     * show delete whatever this holds.
     */
    private boolean canDelete = false;
    /**
     * Kept for the clipboard service, toasts, login and the report dialog, because those need the
     * activity rather than the dialog's own context.
     */
    private Activity activity;
    private CommentEntity comment;
    private TextView replyView;
    private TextView copyView;
    private TextView deleteView;
    private TextView reportView;
    private TextView cancelView;
    private CommentListener menuListener;

    public CommentMenuDialog(@NonNull Activity activity) {
        this(activity, 0);
    }

    public CommentMenuDialog(@NonNull Activity activity, @StyleRes int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
    }

    public void setMenuListener(CommentListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Only onCreate reads these values, so they must be set before the first show; a later call
     * does not update views that are already built.
     */
    public void setComment(CommentEntity comment, boolean isReply, boolean canDelete) {
        this.comment = comment;
        this.isReply = isReply;
        this.canDelete = canDelete;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupView();
    }

    /**
     * Copy keeps its layout visibility in every case; only reply, delete and report are switched
     * here.
     */
    private void setupView() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View menuView = layoutInflater.inflate(R.layout.comment_menu_dialog, null);
        replyView = (TextView) menuView.findViewById(R.id.comment_menu_reply);
        replyView.setOnClickListener(this);
        copyView = (TextView) menuView.findViewById(R.id.comment_menu_copy);
        copyView.setOnClickListener(this);
        deleteView = (TextView) menuView.findViewById(R.id.comment_menu_delete);
        deleteView.setOnClickListener(this);
        reportView = (TextView) menuView.findViewById(R.id.comment_menu_report);
        reportView.setOnClickListener(this);
        cancelView = (TextView) menuView.findViewById(R.id.comment_menu_cancel);
        cancelView.setOnClickListener(this);

        // Picks the author whose ownership matters: for a reply, the author of the quoted comment,
        // otherwise the comment's own author.
        long authorUid = isReply ? comment.getQuotedUid() : comment.getUid();
        // The uid is turned into a string for the match, so uid 12345 matches only the user id
        // "12345"; a null user id never matches, and the viewer is then treated as someone else.
        if (String.valueOf(authorUid).equals(LoginManager.getUserId())) {// same user
            replyView.setVisibility(View.GONE);
            if (isReply) {
                // An own quoted reply shows delete only when the caller allowed it, while an own
                // top-level comment always does (the else branch below).
                if (canDelete) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
            reportView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.GONE);
            reportView.setVisibility(View.VISIBLE);
            // A comment written by someone else can be reported, and can be replied to only while
            // the cloud-control flag allows replies.
            if (CloudControlHolder.entity.isReplyEnabled()) {
                replyView.setVisibility(View.VISIBLE);
            } else {
                replyView.setVisibility(View.GONE);
            }
        }

        // Swaps the AlertDialog's default content for the inflated menu, after each option's
        // visibility has been set.
        super.setContentView(menuView);
    }

    @Override
    public void onClick(View view) {
        // Cancel has no branch of its own, so it reaches only the dismiss at the end of this
        // method.
        int id = view.getId();
        if (id == R.id.comment_menu_reply) {
            // Each branch reports a pingback tagged with an rseat for the chosen option before it
            // acts.
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("cmnt_slc_rply").report();
            menuListener.onCommentLike(comment, isReply);
        } else if (id == R.id.comment_menu_copy) {
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("cmnt_slc_copy").report();
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the quoted text when isReply is set, otherwise the comment's own text, then
            // confirms the copy with a toast.
            cmb.setPrimaryClip(ClipData.newPlainText("miho_comment", isReply ? comment.getQuotedContent() : comment.getContent()));
            ToastUtils.showToastById(activity, R.string.ppq_comment_copy_success, Toast.LENGTH_SHORT);
        } else if (id == R.id.comment_menu_report) {
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("cmnt_slc_rpt").report();
            // A logged-out user is sent to the account login first; the report dialog opens only
            // if the login callback reports success, and a failed login does nothing more.
            if (!LoginManager.isLoggedIn()) {
                com.velreren.papaqi.login.account.LoginManager.login(activity, new com.velreren.papaqi.login.account.LoginManager.LoginCallback() {
                    @Override
                    public void onLoginResult(boolean success) {
                        if (success) {
                            showReportDialog();
                        }
                    }
                });
            } else {
                showReportDialog();
            }
        } else if (id == R.id.comment_menu_delete) {
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("cmnt_slc_del").report();
            menuListener.onCommentDislike(comment, isReply);
        }
        // Runs after every option, so the menu closes at once, even while a login is still
        // pending; the report dialog is built on activity, so it can still show after this.
        dismiss();
    }

    /**
     * Builds a new report dialog each time and hands it the same comment and isReply flag, so it
     * reports the same target the menu acted on.
     */
    private void showReportDialog() {
        CommentReportDialog reportDialog = new CommentReportDialog(activity);
        reportDialog.setComment(comment, isReply);
        reportDialog.show();
    }
}
